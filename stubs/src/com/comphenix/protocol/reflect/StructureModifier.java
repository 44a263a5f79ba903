// Stand-in for ProtocolLib (README.md).
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, T> fields = new HashMap<>();

    public StructureModifier<T> write(int index, T value) {
        fields.put(index, value);
        return this;
    }

    /**
     * An unwritten index gives null here; ProtocolLib throws instead.
     */
    public T read(int index) {
        return fields.get(index);
    }
}
