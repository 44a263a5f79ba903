// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, COW
}
