// Stand-in for Minecraft's BlockState; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block together with one value for each of its properties. States are immutable values.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** The state of the block with the given value for each of its properties, in the block's order. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() { return block; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    /** The property's value; IllegalArgumentException when the block has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + blockId());
        }
        return (T) value;
    }

    /** A state like this one with the property changed; IllegalArgumentException when absent or not allowed. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + blockId());
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + blockId() + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    private String blockId() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
    }

    /** E.g. {@code minecraft:red_bed[facing=north,occupied=false,part=foot]}, properties sorted by name. */
    @Override
    public String toString() {
        if (values.isEmpty()) return blockId();
        return values.keySet().stream()
                .sorted(Comparator.comparing(Property::getName))
                .map(p -> p.getName() + "=" + valueName(p))
                .collect(Collectors.joining(",", blockId() + "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName((T) values.get(property));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() { return Objects.hash(System.identityHashCode(block), values); }
}
