// Stand-in for ProtocolLib (README.md).
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class WrappedBlockData {
    private final Material type;

    private WrappedBlockData(Material type) {
        this.type = type;
    }

    public static WrappedBlockData createData(Material type) {
        return new WrappedBlockData(type);
    }

    public static WrappedBlockData createData(BlockData data) {
        // Only the material is kept, and the block's other state is dropped.
        return new WrappedBlockData(data.getMaterial());
    }

    public Material getType() {
        return type;
    }
}
