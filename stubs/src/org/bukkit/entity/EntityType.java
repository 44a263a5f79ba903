// Stand-in for the Minecraft server's Bukkit API; see README.md.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, COW
}
