// Stand-in for Bukkit's Enchantment: the vanilla enchantments, looked up by key.
package org.bukkit.enchantments;

import java.util.Set;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) {
    private static final Set<String> VANILLA = Set.of("protection", "fire_protection", "feather_falling",
        "blast_protection", "projectile_protection", "respiration", "aqua_affinity", "thorns", "depth_strider",
        "frost_walker", "binding_curse", "soul_speed", "swift_sneak", "sharpness", "smite", "bane_of_arthropods",
        "knockback", "fire_aspect", "looting", "sweeping_edge", "efficiency", "silk_touch", "unbreaking", "fortune",
        "power", "punch", "flame", "infinity", "luck_of_the_sea", "lure", "loyalty", "impaling", "riptide",
        "channeling", "multishot", "quick_charge", "piercing", "density", "breach", "wind_burst", "mending",
        "vanishing_curse");

    public static Enchantment getByKey(NamespacedKey key) {
        return key.namespace().equals("minecraft") && VANILLA.contains(key.key()) ? new Enchantment(key) : null;
    }

    @Override public String toString() { return key.key(); }
}
