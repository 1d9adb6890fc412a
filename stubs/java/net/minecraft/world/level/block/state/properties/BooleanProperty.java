// Stand-in for Minecraft's BooleanProperty; written for hologrammod's test host, not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * A property that is {@code true} or {@code false}.
 */
public final class BooleanProperty extends Property<Boolean> {
    // false first, so that it is the default
    private static final List<Boolean> VALUES = List.of(false, true);

    private BooleanProperty(String name) {
        super(name);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() { return VALUES; }

    @Override
    public Optional<Boolean> getValue(String name) {
        return "true".equals(name) ? Optional.of(true) : "false".equals(name) ? Optional.of(false) : Optional.empty();
    }

    @Override
    public String getName(Boolean value) { return value.toString(); }
}
