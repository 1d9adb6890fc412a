// Stand-in for Minecraft's MappedRegistry; written for hologrammod's test host, not the game's code.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * A registry kept in insertion order.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    // Entries need not define equals, so values are looked up by identity.
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /** Adds the value under the id; each id and each value may be registered once. */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value already registered as " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public Identifier getKey(T value) { return byValue.get(value); }

    @Override
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Stream<T> stream() { return byId.values().stream(); }
}
