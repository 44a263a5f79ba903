// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final EntityType type;
    private Location location;
    private float fallDistance;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Always true here; Bukkit's teleport can fail and return false.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }
}
