// Stand-in for ProtocolLib (README.md).
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            /**
             * This constant is a bare object with no protocol, sender or packet id, unlike
             * ProtocolLib's.
             */
            public static final PacketType BLOCK_CHANGE = new PacketType();
        }
    }
}
