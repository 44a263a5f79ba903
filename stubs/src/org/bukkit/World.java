// Stand-in for the server's Bukkit API (README.md). Blocks default to AIR.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
    static final List<Entity> entities = new ArrayList<>();
    public final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final String name;
    private final int minHeight;
    private final int maxHeight;

    World(String name, int minHeight, int maxHeight) {
        this.name = name;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z, blocks);
    }

    public List<Entity> getEntities() {
        List<Entity> here = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getLocation().getWorld() == this) here.add(entity);
        }
        return here;
    }

    /**
     * Only records the coordinates; Bukkit loads the chunk.
     */
    public void loadChunk(int x, int z) {
        loadedChunks.add(List.of(x, z));
    }

    /**
     * A PLAYER is spawned here too, which Bukkit's spawnEntity refuses.
     */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.PLAYER ? new Player(location) : new Entity(type, location);
        entities.add(entity);
        return entity;
    }
}
