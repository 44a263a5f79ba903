// Stand-in for the server's Bukkit API (README.md). The one server's state, with
// the server's own part: createWorld and reset.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<String, World> worlds = new LinkedHashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public static World createWorld(String name, int minHeight, int maxHeight) {
        World world = new World(name, minHeight, maxHeight);
        // An existing world of the same name is replaced, unlike Bukkit, whose createWorld returns
        // the world already loaded.
        worlds.put(name, world);
        return world;
    }

    public static void reset() {
        worlds.clear();
        World.entities.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }
}
