// Stand-in for Minecraft's Commands; written for hologrammod's test host, not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.ServerCommands;

/**
 * The server's command tree: the vanilla commands the host offers, then whatever mods add through
 * CommandRegistrationCallback. Runs command lines and reports errors to the source as the game does.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(HolderLookup.Provider registryAccess) {
        KillCommand.register(dispatcher);
        ServerCommands.register(dispatcher, this);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, CommandSelection.DEDICATED);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs one line; a leading '/' is optional. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(dispatcher.parse(line, source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // As the game shows it: the last few characters read, then the rest of the line.
                int cursor = Math.min(e.getCursor(), e.getInput().length());
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
        }
    }

    /** What a Tab key press would offer after the given partial line. */
    public List<String> complete(CommandSourceStack source, String partial) {
        ParseResults<CommandSourceStack> parse = dispatcher.parse(partial, source);
        return dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(Suggestion::getText).toList();
    }

    /**
     * Which kind of server the commands are built for.
     */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
