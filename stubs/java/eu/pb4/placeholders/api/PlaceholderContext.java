// Stand-in for TextPlaceholderAPI's PlaceholderContext, written from the calls hologrammod makes; not the library's code.
package eu.pb4.placeholders.api;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * What placeholders are resolved against: the server, and a player when there is one.
 */
public record PlaceholderContext(MinecraftServer server, ServerPlayer player) {
    public static PlaceholderContext of(MinecraftServer server) {
        return new PlaceholderContext(server, null);
    }

    public static PlaceholderContext of(ServerPlayer player) {
        return new PlaceholderContext(player.getServer(), player);
    }
}
