// Stand-in for ProtocolLib (README.md).
package com.comphenix.protocol.events;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

public class PacketContainer {
    /**
     * Fields live in plain maps here, not in a wrapped packet as in ProtocolLib.
     */
    private final StructureModifier<BlockPosition> blockPositions = new StructureModifier<>();
    private final StructureModifier<WrappedBlockData> blockData = new StructureModifier<>();

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return blockPositions;
    }

    public StructureModifier<WrappedBlockData> getBlockData() {
        return blockData;
    }
}
