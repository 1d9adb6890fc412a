// Stand-in for TextPlaceholderAPI's Placeholders, written from the calls hologrammod makes; not the library's code.
package eu.pb4.placeholders.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Resolves {@code %namespace:name%} placeholders: server:online, server:max_players and, with a
 * player in the context, player:name. Unknown ones stay as written.
 */
public final class Placeholders {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-z0-9_]+:[a-z0-9_/]+)%");

    private Placeholders() {}

    public static Component parseText(Component text, PlaceholderContext context) {
        Matcher m = PLACEHOLDER.matcher(text.getString());
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = switch (m.group(1)) {
                case "server:online" -> String.valueOf(context.server().getPlayerList().getPlayerCount());
                case "server:max_players" -> String.valueOf(context.server().getPlayerList().getMaxPlayers());
                case "player:name" -> context.player() != null ? context.player().getName().getString() : null;
                default -> null;
            };
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return Component.literal(sb.toString());
    }
}
