// Stand-in for Minecraft's CommandSourceStack; written for hologrammod's test host, not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command, where, and where its replies go: the console (operator level 4, replies
 * printed) or a player (their own level, replies printed as their chat).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, ServerPlayer player) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public HolderLookup.Provider registryAccess() { return server.registryAccess(); }

    public boolean hasPermission(int level) {
        return player == null || player.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(level)));
    }

    /**
     * The broadcastToAdmins flag is ignored and the message is always built and printed; in
     * Minecraft a true flag also relays the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        server.print(prefix() + TextRenderer.render(message.get()));
    }

    public void sendFailure(Component message) {
        server.print(prefix() + "failure: " + TextRenderer.render(message));
    }

    private String prefix() {
        return player == null ? "" : player.getName().getString() + " chat: ";
    }
}
