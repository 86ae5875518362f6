// Stand-in for Bukkit's EntityType: the one type that Citizens NPCs here take.
package org.bukkit.entity;

public enum EntityType { PLAYER }
