// Stand-in for Bukkit's EntityEquipment: the six worn slots.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots, mainHand, offHand;

    public ItemStack getHelmet() { return helmet; }
    public ItemStack getChestplate() { return chestplate; }
    public ItemStack getLeggings() { return leggings; }
    public ItemStack getBoots() { return boots; }
    public ItemStack getItemInMainHand() { return mainHand; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setHelmet(ItemStack item) { helmet = item; }
    public void setChestplate(ItemStack item) { chestplate = item; }
    public void setLeggings(ItemStack item) { leggings = item; }
    public void setBoots(ItemStack item) { boots = item; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    // Drop chances apply to mobs; the entities here are players, which drop all they wear.
    public void setHelmetDropChance(float chance) {}
    public void setChestplateDropChance(float chance) {}
    public void setLeggingsDropChance(float chance) {}
    public void setBootsDropChance(float chance) {}
    public void setItemInMainHandDropChance(float chance) {}
    public void setItemInOffHandDropChance(float chance) {}
}
