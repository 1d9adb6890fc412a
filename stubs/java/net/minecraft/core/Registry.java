// Stand-in for Minecraft's Registry; written for hologrammod's test host, not the game's code.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Entries of one kind, each known under one id.
 */
public interface Registry<T> extends HolderLookup<T> {
    /** The id the value was registered under, or null when it is not in this registry. */
    Identifier getKey(T value);

    @Override
    Optional<T> getOptional(Identifier id);

    /** All entries in registration order. */
    Stream<T> stream();
}
