// Stand-in for DataFixerUpper's DynamicOps; written for hologrammod's test host, not the real library.
package com.mojang.serialization;

/**
 * Read access to one serialized form (JSON here), as the codecs need it.
 */
public interface DynamicOps<T> {
    /** The value under {@code key} of a map, or an error when there is none. */
    DataResult<T> get(T input, String key);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);
}
