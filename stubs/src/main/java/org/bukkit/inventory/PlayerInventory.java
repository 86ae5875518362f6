// Stand-in for Bukkit's PlayerInventory: a player's worn slots, the same as its equipment.
package org.bukkit.inventory;

public class PlayerInventory extends EntityEquipment {}
