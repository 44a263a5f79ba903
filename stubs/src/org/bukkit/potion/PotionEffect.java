// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.potion;

/**
 * Drops amplifier, ambient, particles and icon, which Bukkit's PotionEffect keeps.
 */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }
}
