// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.plugin;

public interface Plugin {
}
