// Stand-in for the Minecraft server's Bukkit API; see README.md. Fired after the player's
// location is set to where they moved.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent {
    private final Player player;

    public PlayerMoveEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
