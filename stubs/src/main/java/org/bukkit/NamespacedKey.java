// Stand-in for Bukkit's NamespacedKey: a namespace and a key, such as minecraft:sharpness.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
}
