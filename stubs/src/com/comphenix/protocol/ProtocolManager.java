// Stand-in for ProtocolLib (README.md). Every packet is a block
// change; getClientBlock tells what a player's client was last told stands at a position.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ProtocolManager {
    private final Map<Player, List<PacketContainer>> sent = new HashMap<>();

    /**
     * Ignores the type, unlike ProtocolLib, which builds that packet type.
     */
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer();
    }

    /**
     * Only stores it; ProtocolLib sends it to the client.
     */
    public void sendServerPacket(Player player, PacketContainer packet) {
        sent.computeIfAbsent(player, key -> new ArrayList<>()).add(packet);
    }

    public List<PacketContainer> getSentPackets(Player player) {
        return sent.getOrDefault(player, List.of());
    }

    public Material getClientBlock(Player player, BlockPosition position) {
        Material seen = null;
        for (PacketContainer packet : getSentPackets(player)) {
            if (packet.getBlockPositionModifier().read(0).equals(position)) seen = packet.getBlockData().read(0).getType();
        }
        return seen;
    }
}
