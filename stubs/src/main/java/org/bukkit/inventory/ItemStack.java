// Stand-in for Bukkit's ItemStack: a material, an amount and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/**
 * No equals or hashCode override: stacks are equal only as one object, unlike Bukkit's.
 */
public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && enchantments.equals(other.enchantments); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    @Override public String toString() { return amount + " " + type + (enchantments.isEmpty() ? "" : " " + enchantments); }
}
