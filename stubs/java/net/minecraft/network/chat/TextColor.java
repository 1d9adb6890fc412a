// Stand-in for Minecraft's TextColor; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;
import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * An RGB text colour, remembering the legacy colour name when it was made from one.
 */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /** Parses {@code "#RRGGBB"} or a legacy colour name such as {@code "aqua"}. */
    public static DataResult<TextColor> parseColor(String text) {
        if (text == null) return DataResult.error("No colour given");
        if (text.startsWith("#")) {
            String hex = text.substring(1);
            if (!hex.matches("[0-9a-fA-F]{6}")) return DataResult.error("Invalid hex colour: " + text);
            return DataResult.success(new TextColor(Integer.parseInt(hex, 16), null));
        }
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getName().equals(text)) return DataResult.success(fromLegacyFormat(f));
        }
        return DataResult.error("Unknown colour name: " + text);
    }

    /** Null when the formatting is not a colour. */
    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f != null && f.isColor() ? new TextColor(f.getColor(), f.getName()) : null;
    }

    public int getValue() { return value; }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && value == other.value && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() { return 31 * value + Objects.hashCode(name); }
}
