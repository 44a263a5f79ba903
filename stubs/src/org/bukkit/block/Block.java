// Stand-in for the server's Bukkit API (README.md). Reads and writes its world's blocks.
package org.bukkit.block;

import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private final Map<List<Integer>, Material> blocks;

    public Block(World world, int x, int y, int z, Map<List<Integer>, Material> blocks) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.blocks = blocks;
    }

    public Material getType() {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    /**
     * Stores the type only, with no physics update, which Bukkit's setType(Material) applies.
     */
    public void setType(Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public BlockData getBlockData() {
        return new BlockData(getType());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }
}
