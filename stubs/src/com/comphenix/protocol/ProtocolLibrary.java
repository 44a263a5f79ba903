// Stand-in for ProtocolLib (README.md).
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static final ProtocolManager protocolManager = new ProtocolManager();

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
