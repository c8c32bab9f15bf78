// Stand-in for Minecraft's Registry: ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<T, Identifier> keys = new HashMap<>();

    /**
     * Duplicates overwrite here; Minecraft's registries reject them.
     */
    public <V extends T> V register(String path, V value) {
        keys.put(value, Identifier.withDefaultNamespace(path));
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }
}
