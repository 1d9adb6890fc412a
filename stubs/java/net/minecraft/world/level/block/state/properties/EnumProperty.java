// Stand-in for Minecraft's EnumProperty; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * A property over some or all constants of an enum, written by their serialized names.
 */
public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
    private final List<E> values;
    private final Map<String, E> byName = new LinkedHashMap<>();

    private EnumProperty(String name, List<E> values) {
        super(name);
        this.values = List.copyOf(values);
        for (E value : this.values) byName.put(value.getSerializedName(), value);
    }

    /** A property allowing every constant of the enum. */
    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type) {
        return new EnumProperty<>(name, List.of(type.getEnumConstants()));
    }

    /** A property allowing only the given constants, in the given order. */
    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, List<E> values) {
        return new EnumProperty<>(name, values);
    }

    @Override
    public List<E> getPossibleValues() { return values; }

    @Override
    public Optional<E> getValue(String name) { return Optional.ofNullable(byName.get(name)); }

    @Override
    public String getName(E value) { return value.getSerializedName(); }
}
