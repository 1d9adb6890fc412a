// Stand-in for Minecraft's HolderLookup; written for hologrammod's test host, not the game's code.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Looks entries of one registry up by id.
 */
public interface HolderLookup<T> {
    Optional<T> getOptional(Identifier id);

    /**
     * Access to every registry, handed to commands and to spawning code.
     */
    interface Provider {
        /** Serialization that may refer to registry entries; the stand-in's codecs need none. */
        <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops);
    }
}
