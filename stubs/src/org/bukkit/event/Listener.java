// Stand-in for the Minecraft server's Bukkit API; see README.md.
package org.bukkit.event;

public interface Listener {
}
