// Stand-in for the server's Bukkit API (README.md). Keeps what it was sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class Player extends Entity {
    public final List<String> messages = new ArrayList<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    private final UUID uniqueId = UUID.randomUUID();

    public Player(Location location) {
        super(EntityType.PLAYER, location);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return effects.add(effect);
    }

    /**
     * The live list; Bukkit returns a copy.
     */
    public List<PotionEffect> getActivePotionEffects() {
        return effects;
    }

    /**
     * Records each message instead of sending it to the client.
     */
    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            for (BaseComponent component : components) messages.add(position + ": " + component.toPlainText());
        }
    }
}
