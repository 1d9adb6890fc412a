// Part of hologrammod's test host: the vanilla commands the jobs need (not the game's code).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * scoreboard, tp, op, deop, weather, time set, execute as ... run, stop, and the host's own
 * {@code player join <name> [x y z]} / {@code player leave <name>} that stand in for players
 * connecting and leaving. A joined player starts at the given spot (spawn by default) in the
 * overworld and is no operator.
 */
public final class ServerCommands {
    /** Any text up to the next space, such as a selector, a score owner or a player name. */
    static final ArgumentType<String> TOKEN = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (start == reader.getCursor()) throw reader.error("Expected a name");
        return reader.getString().substring(start, reader.getCursor());
    };

    private ServerCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, Commands commands) {
        dispatcher.register(Commands.literal("scoreboard").requires(s -> s.hasPermission(2))
                .then(Commands.literal("objectives").then(Commands.literal("add")
                        .then(Commands.argument("objective", StringArgumentType.word()).then(Commands.literal("dummy")
                                .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "objective")))
                                .then(Commands.argument("displayName", StringArgumentType.greedyString())
                                        .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "displayName"))))))))
                .then(Commands.literal("players").then(Commands.literal("set")
                        .then(Commands.argument("owner", TOKEN).then(Commands.argument("objective", StringArgumentType.word())
                                .then(Commands.argument("score", IntegerArgumentType.integer()).executes(ServerCommands::setScore)))))));

        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", TOKEN).then(Commands.argument("x", DoubleArgumentType.doubleArg())
                        .then(Commands.argument("y", DoubleArgumentType.doubleArg()).then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                .executes(ServerCommands::teleport))))));

        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", TOKEN).executes(ctx -> setOperator(ctx, 4))));
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", TOKEN).executes(ctx -> setOperator(ctx, 0))));

        dispatcher.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(Commands.literal("clear").executes(ctx -> setWeather(ctx, "clear", false, false)))
                .then(Commands.literal("rain").executes(ctx -> setWeather(ctx, "rain", true, false)))
                .then(Commands.literal("thunder").executes(ctx -> setWeather(ctx, "thunder", true, true))));

        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2))
                .then(Commands.literal("set").then(Commands.argument("time", IntegerArgumentType.integer(0)).executes(ServerCommands::setTime))));

        // The inner command runs as if the player had typed it: their permissions, place and chat.
        dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(2))
                .then(Commands.literal("as").then(Commands.argument("player", TOKEN).then(Commands.literal("run")
                        .then(Commands.argument("command", StringArgumentType.greedyString()).executes(ctx -> {
                            commands.performPrefixedCommand(player(ctx, "player").createCommandSourceStack(),
                                    StringArgumentType.getString(ctx, "command"));
                            return 1;
                        }))))));

        dispatcher.register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            ctx.getSource().getServer().halt();
            return 1;
        }));

        dispatcher.register(Commands.literal("player").requires(s -> s.getPlayer() == null)
                .then(Commands.literal("join").then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> join(ctx, 0, 64, 0))
                        .then(Commands.argument("x", DoubleArgumentType.doubleArg()).then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("z", DoubleArgumentType.doubleArg()).executes(ctx -> join(ctx,
                                        DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"),
                                        DoubleArgumentType.getDouble(ctx, "z"))))))))
                .then(Commands.literal("leave").then(Commands.argument("name", StringArgumentType.word()).executes(ServerCommands::leave))));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx, String argument) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(ctx.getArgument(argument, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    private static int addObjective(CommandContext<CommandSourceStack> ctx, String displayName) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "objective");
        Scoreboard scoreboard = ctx.getSource().getServer().getScoreboard();
        if (scoreboard.getObjective(name) != null) throw new CommandSyntaxException("An objective already exists by that name");
        scoreboard.addObjective(name, Component.literal(displayName));
        ctx.getSource().sendSuccess(() -> Component.literal("Created new objective [" + displayName + "]"), true);
        return 1;
    }

    private static int setScore(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String owner = ctx.getArgument("owner", String.class);
        int score = IntegerArgumentType.getInteger(ctx, "score");
        Scoreboard scoreboard = ctx.getSource().getServer().getScoreboard();
        Objective objective = scoreboard.getObjective(StringArgumentType.getString(ctx, "objective"));
        if (objective == null) throw new CommandSyntaxException("Unknown scoreboard objective '" + StringArgumentType.getString(ctx, "objective") + "'");
        scoreboard.setScore(owner, objective, score);
        ctx.getSource().sendSuccess(() -> Component.literal("Set [" + objective.getName() + "] for " + owner + " to " + score), true);
        return score;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = player(ctx, "player");
        double x = DoubleArgumentType.getDouble(ctx, "x"), y = DoubleArgumentType.getDouble(ctx, "y"), z = DoubleArgumentType.getDouble(ctx, "z");
        player.teleportTo(player.level(), x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
        ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getName().getString() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }

    private static int setOperator(CommandContext<CommandSourceStack> ctx, int level) throws CommandSyntaxException {
        ServerPlayer player = player(ctx, "player");
        player.setPermissionLevel(level);
        String name = player.getName().getString();
        ctx.getSource().sendSuccess(() -> Component.literal(level > 0 ? "Made " + name + " a server operator"
                : "Made " + name + " no longer a server operator"), true);
        return 1;
    }

    private static int setWeather(CommandContext<CommandSourceStack> ctx, String name, boolean rain, boolean thunder) {
        for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) level.setWeatherParameters(rain, thunder);
        ctx.getSource().sendSuccess(() -> Component.literal("Set the weather to " + name), true);
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> ctx) {
        int time = IntegerArgumentType.getInteger(ctx, "time");
        for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) level.setDayTime(time);
        ctx.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private static int join(CommandContext<CommandSourceStack> ctx, double x, double y, double z) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        String name = StringArgumentType.getString(ctx, "name");
        if (server.getPlayerList().getPlayerByName(name) != null) throw new CommandSyntaxException(name + " is already online");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.setPos(x, y, z);
        server.getPlayerList().add(player);
        server.print(name + " joined the game");
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer player = player(ctx, "name");
        server.getPlayerList().remove(player);
        server.getTracker().forget(player);
        server.print(player.getName().getString() + " left the game");
        return 1;
    }
}
