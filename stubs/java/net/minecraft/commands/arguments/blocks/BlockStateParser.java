// Stand-in for Minecraft's BlockStateParser; written for hologrammod's test host, not the game's code.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Reads a block state such as {@code minecraft:oak_door[half=upper, open=true]}. Errors are
 * reported at the position where reading stopped.
 */
public final class BlockStateParser {
    private BlockStateParser() {}

    /** The parsed state and the properties that were written out, in the order written. */
    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties) {}

    /**
     * Reads a block id and optional {@code [name=value,...]}, starting from the block's default
     * state. The stand-in reads no NBT, so {@code allowNbt} has no effect; input after the state is
     * left unread.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt)
            throws CommandSyntaxException {
        String text = readId(reader);
        Identifier id = Identifier.tryParse(text);
        Optional<Block> found = id == null ? Optional.empty() : blocks.getOptional(id);
        // Each error here is raised with the cursor where reading stopped, for example just after
        // the id; Minecraft's parser first moves the cursor back to the start of the id, property
        // name or value, so its <--[HERE] marker points there.
        if (found.isEmpty()) throw reader.error("Unknown block type '" + (id == null ? text : id) + "'");
        Block block = found.get();

        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> written = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                String name = reader.readString();
                Property<?> property = findProperty(state, name);
                if (property == null) throw reader.error("Block " + id + " does not have property '" + name + "'");
                if (written.containsKey(property)) {
                    throw reader.error("Property '" + name + "' can only be set once for block " + id);
                }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != '=') {
                    throw reader.error("Expected value for property '" + name + "' on block " + id);
                }
                reader.skip();
                reader.skipWhitespace();
                String value = reader.readString();
                if (value.isEmpty()) throw reader.error("Expected value for property '" + name + "' on block " + id);
                state = withParsedValue(state, property, value, written, reader, id);
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != ',') break;
                reader.skip();
                reader.skipWhitespace();
            }
            if (!reader.canRead() || reader.peek() != ']') throw reader.error("Expected closing ] for block state properties");
            reader.skip();
        }
        return new BlockResult(state, Collections.unmodifiableMap(written));
    }

    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == ':' || c == '/';
    }

    private static Property<?> findProperty(BlockState state, String name) {
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }

    private static <T extends Comparable<T>> BlockState withParsedValue(BlockState state, Property<T> property, String text,
            Map<Property<?>, Comparable<?>> written, StringReader reader, Identifier id) throws CommandSyntaxException {
        Optional<T> value = property.getValue(text);
        if (value.isEmpty()) {
            throw reader.error("Block " + id + " does not accept '" + text + "' for " + property.getName() + " property");
        }
        written.put(property, value.get());
        return state.setValue(property, value.get());
    }
}
