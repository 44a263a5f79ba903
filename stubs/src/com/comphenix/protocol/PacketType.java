// Stand-in for ProtocolLib, which runs only inside a Minecraft server; see README.md.
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            public static final PacketType BLOCK_CHANGE = new PacketType();
        }
    }
}
