// Stand-in for Minecraft's SynchedEntityData; written for hologrammod's test host, not the game's code.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entity values sent to players. Each change bumps a version, so every viewer can tell what it
 * has not been sent yet.
 */
public class SynchedEntityData {
    private final Map<Integer, DataValue<?>> values = new TreeMap<>();
    private int version;

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id(), new DataValue<>(accessor.id(), accessor.serializer(), value));
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id(), new DataValue<>(accessor.id(), accessor.serializer(), value));
        version++;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        DataValue<?> value = values.get(accessor.id());
        return value == null ? null : (T) value.value();
    }

    public int getVersion() {
        return version;
    }

    public List<DataValue<?>> packAll() {
        return new ArrayList<>(values.values());
    }

    /**
     * One slot's value as it goes over the network.
     */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
