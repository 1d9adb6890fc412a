// Stand-in for DataFixerUpper's Codec; written for hologrammod's test host, not the real library.
package com.mojang.serialization;

/**
 * Decodes a value of type {@code A} from any serialized form that a {@link DynamicOps} reads.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
