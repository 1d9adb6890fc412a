// Stand-in for Minecraft's Property; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * A named block-state property with a fixed list of allowed values. Properties compare by identity.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** The allowed values; a block's default is the first unless the block says otherwise. */
    public abstract List<T> getPossibleValues();

    /** The allowed value written as the given text, or empty. */
    public abstract Optional<T> getValue(String name);

    /** The text a value is written as. */
    public abstract String getName(T value);

    @Override
    public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}"; }
}
