// Stand-in for Minecraft's ComponentSerialization; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/**
 * Decodes the JSON component shapes hologrammod builds: literal text, atlas sprites and player heads.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            Optional<T> typeField = field(ops, input, "type");
            Optional<String> type = typeField.flatMap(t -> ops.getStringValue(t).result());
            if (typeField.isPresent() && type.isEmpty()) return DataResult.error("\"type\" must be a string");
            // Style keys such as color or bold and an "extra" list are ignored here, while
            // Minecraft's codec decodes them as well.
            if (field(ops, input, "text").isPresent()) return checkType(type, "text", text(ops, input));
            if (field(ops, input, "sprite").isPresent()) return checkType(type, "object", sprite(ops, input));
            if (field(ops, input, "player").isPresent()) return checkType(type, "object", playerHead(ops, input));
            // A bare JSON string or array also ends here as an error, whereas Minecraft reads a
            // string as literal text and an array as its first element with the rest as siblings.
            return DataResult.error("Not a component, needs \"text\", \"sprite\" or \"player\": " + input);
        }
    };

    private static final String DEFAULT_ATLAS = "minecraft:blocks";

    private ComponentSerialization() {}

    private static <T> Optional<T> field(DynamicOps<T> ops, T input, String key) {
        return ops.get(input, key).result();
    }

    private static DataResult<Component> checkType(Optional<String> type, String kind, DataResult<Component> result) {
        if (type.isPresent() && !type.get().equals(kind)) {
            return DataResult.error("\"type\" is \"" + type.get() + "\" but these fields need \"" + kind + "\"");
        }
        return result;
    }

    private static <T> DataResult<Component> text(DynamicOps<T> ops, T input) {
        return ops.get(input, "text").flatMap(ops::getStringValue).map(Component::literal);
    }

    private static <T> DataResult<Component> sprite(DynamicOps<T> ops, T input) {
        DataResult<String> atlas = field(ops, input, "atlas").isPresent()
                ? ops.get(input, "atlas").flatMap(ops::getStringValue).flatMap(a -> validId("atlas", a))
                : DataResult.success(DEFAULT_ATLAS);
        return atlas.flatMap(a -> ops.get(input, "sprite").flatMap(ops::getStringValue)
                .flatMap(s -> validId("sprite", s))
                .map(s -> new MutableComponent("", new MutableComponent.Sprite(a, s))));
    }

    private static DataResult<String> validId(String key, String id) {
        return Identifier.tryParse(id) != null ? DataResult.success(id)
                : DataResult.error("\"" + key + "\" is not a valid id: " + id);
    }

    private static <T> DataResult<Component> playerHead(DynamicOps<T> ops, T input) {
        DataResult<Boolean> hat = field(ops, input, "hat").isPresent()
                ? ops.get(input, "hat").flatMap(ops::getBooleanValue)
                : DataResult.success(true);
        DataResult<T> nameField = ops.get(input, "player").flatMap(p -> ops.get(p, "name"));
        if (nameField.error().isPresent()) {
            return DataResult.error("A player head needs \"player\": {\"name\": ...}: " + input);
        }
        DataResult<String> name = nameField.flatMap(ops::getStringValue)
                .flatMap(n -> n.matches("[A-Za-z0-9_]{1,16}") ? DataResult.success(n)
                        : DataResult.error("Invalid player name (1-16 of A-Z, a-z, 0-9, _): \"" + n + "\""));
        return name.flatMap(n -> hat.map(h -> new MutableComponent("", new MutableComponent.PlayerHead(n, h))));
    }
}
