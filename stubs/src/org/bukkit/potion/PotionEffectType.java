// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("SLOW_FALLING");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
