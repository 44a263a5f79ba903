// Stand-in for the server's Bukkit API (README.md).
package org.bukkit;

public enum Material {
    /**
     * Only three materials exist here, unlike Bukkit's full list.
     */
    AIR(false, false), STONE(true, true), BARRIER(true, false);

    private final boolean solid;
    private final boolean occluding;

    Material(boolean solid, boolean occluding) {
        this.solid = solid;
        this.occluding = occluding;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isOccluding() {
        return occluding;
    }
}
