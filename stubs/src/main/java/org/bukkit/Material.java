// Stand-in for Bukkit's Material: the world's blocks and the items that kits name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE(true), DIRT(true), GRASS_BLOCK(true), SAND(true), WATER, LAVA, CARVED_PUMPKIN(true),
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, TURTLE_HELMET, ELYTRA,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    BOW, CROSSBOW, TRIDENT, MACE, SHIELD, TOTEM_OF_UNDYING, ARROW, GOLDEN_APPLE, COOKED_BEEF, ENDER_PEARL;

    private final boolean solid;

    Material() { this(false); }
    Material(boolean solid) { this.solid = solid; }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }

    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    public static Material matchMaterial(String name) {
        return getMaterial(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_"));
    }
}
