// Stand-in for Minecraft's MutableComponent; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

/**
 * The one {@link Component} implementation: own text or an object part, a style and siblings.
 */
public class MutableComponent implements Component {
    /** A non-text part drawn inline: an atlas sprite or a player head. */
    public sealed interface ObjectPart permits Sprite, PlayerHead {}

    /** A sprite from a texture atlas, both ids as written in the JSON. */
    public record Sprite(String atlas, String sprite) implements ObjectPart {}

    /** A player's head, with or without the hat layer. */
    public record PlayerHead(String name, boolean hat) implements ObjectPart {}

    private final String text;
    private final ObjectPart object;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, ObjectPart object) {
        this.text = text == null ? "" : text;
        this.object = object;
    }

    /** The own text; "" for object parts. */
    public String getText() { return text; }

    /** The object part, or null for text. */
    public ObjectPart getObject() { return object; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, object).setStyle(style);
        for (Component sibling : siblings) copy.append(sibling.copy());
        return copy;
    }
}
