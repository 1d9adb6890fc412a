/*
 * Builds the /holoblock command tree and runs each subcommand against the block-display config and
 * the live display entities. Most handlers fetch a BlockDisplayEntry by name, change its fields,
 * write it back with put, and then call respawn. respawn despawns the name in every loaded level
 * and spawns it again only in the level whose dimension id equals entry.world. Every reply is an
 * ampersand-coded string rendered by MessageFormatter. ok returns 1 and fail returns 0, and that
 * number is the command result. All subcommands sit under the root node, so they share one
 * permission check.
 */
package me.andy.hologrammod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.andy.hologrammod.config.BlockDisplayConfig;
import me.andy.hologrammod.config.BlockDisplayEntry;
import me.andy.hologrammod.logic.BlockDisplayManager;
import me.andy.hologrammod.util.MessageFormatter;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Handles {@code /holoblock} commands.
 *
 * Usage:
 *   /holoblock create <name> [block_state]     — spawn a block display
 *   /holoblock remove <name>                   — delete a block display
 *   /holoblock reload                          — reload all block displays
 *   /holoblock list                            — list all block displays
 *   /holoblock info <name>                     — show block display details
 *   /holoblock tp <name>                       — teleport to block display
 *   /holoblock <name> inforaw                  — raw data + clickable block state
 *   /holoblock <name> move                     — move to your current position
 *   /holoblock <name> moveto <x> <y> <z>       — move to exact coordinates
 *   /holoblock <name> block <block_state>      — set block state
 *   /holoblock <name> scale <value>            — set scale
 *   /holoblock <name> billboard <mode>         — set billboard mode
 *   /holoblock <name> brightness <0-15>        — set brightness
 *   /holoblock <name> viewrange <blocks>       — set view range
 *   /holoblock <name> translate <x> <y> <z>   — set translation
 *   /holoblock <name> rotate <yaw> <pitch> <roll> — set rotation
 */
public class BlockDisplayCommand {

    /**
     * Checked by requires on the root node, so it gates every subcommand. A player who fails the
     * check does not see /holoblock at all, and 2 is the vanilla permission level used as the
     * fallback.
     */
    private static final String PERM = "hologrammod.holoblock";

    /**
     * Holds only static command logic and is never instantiated.
     */
    private BlockDisplayCommand() {}

    /**
     * registryAccess is captured by the create, move, moveto and setting lambdas and passed to
     * BlockDisplayManager.spawnDisplay. Other handlers never need it.
     */
    public static void register(
            CommandDispatcher<CommandSourceStack> dispatcher,
            HolderLookup.Provider registryAccess
    ) {
        // Names use word(), so only one unquoted token is accepted: letters, digits, underscore,
        // hyphen, dot and plus. The block arguments use greedyString, which takes the rest of the
        // line including spaces, so they must stay last in their branch. Brigadier rejects values
        // outside each range before a handler runs: scale 0.01 to 20, brightness 0 to 15, view
        // range 1 to 512, angles -360 to 360. Translation is unbounded. The billboard word is only
        // upper-cased, and any word is accepted, not just the four suggested modes.
        dispatcher.register(Commands.literal("holoblock")
                .requires(s -> checkPerm(s, PERM, 2))

                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> cmdCreate(ctx, registryAccess, "minecraft:stone"))
                                .then(Commands.argument("block", StringArgumentType.greedyString())
                                        .executes(ctx -> cmdCreate(ctx, registryAccess, StringArgumentType.getString(ctx, "block")))
                                )
                        )
                )

                .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(BlockDisplayCommand::suggestNames)
                                .executes(BlockDisplayCommand::cmdRemove)
                        )
                )

                .then(Commands.literal("reload")
                        .executes(BlockDisplayCommand::cmdReload)
                )

                .then(Commands.literal("list")
                        .executes(BlockDisplayCommand::cmdList)
                )

                .then(Commands.literal("info")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(BlockDisplayCommand::suggestNames)
                                .executes(BlockDisplayCommand::cmdInfo)
                        )
                )

                .then(Commands.literal("tp")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(BlockDisplayCommand::suggestNames)
                                .executes(BlockDisplayCommand::cmdTp)
                        )
                )

                .then(Commands.argument("holo_name", StringArgumentType.word())
                        .suggests(BlockDisplayCommand::suggestNames)

                        .then(Commands.literal("inforaw")
                                .executes(BlockDisplayCommand::cmdInfoRaw)
                        )

                        .then(Commands.literal("move")
                                .executes(ctx -> cmdMove(ctx, registryAccess))
                        )

                        .then(Commands.literal("moveto")
                                .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(ctx -> cmdMoveTo(ctx, registryAccess))
                                                )
                                        )
                                )
                        )

                        .then(Commands.literal("block")
                                .then(Commands.argument("state", StringArgumentType.greedyString())
                                        .executes(ctx -> cmdSetting(ctx, "block_state", registryAccess, e ->
                                                e.blockState = StringArgumentType.getString(ctx, "state")))
                                )
                        )

                        .then(Commands.literal("scale")
                                .then(Commands.argument("value", FloatArgumentType.floatArg(0.01f, 20f))
                                        .executes(ctx -> cmdSetting(ctx, "scale", registryAccess, e ->
                                                e.scale = FloatArgumentType.getFloat(ctx, "value")))
                                )
                        )

                        .then(Commands.literal("billboard")
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                List.of("FIXED", "CENTER", "HORIZONTAL", "VERTICAL"), b))
                                        .executes(ctx -> cmdSetting(ctx, "billboard", registryAccess, e ->
                                                e.billboard = StringArgumentType.getString(ctx, "mode").toUpperCase()))
                                )
                        )

                        .then(Commands.literal("brightness")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 15))
                                        .executes(ctx -> cmdSetting(ctx, "brightness", registryAccess, e ->
                                                e.brightness = IntegerArgumentType.getInteger(ctx, "value")))
                                )
                        )

                        .then(Commands.literal("viewrange")
                                .then(Commands.argument("blocks", FloatArgumentType.floatArg(1f, 512f))
                                        .executes(ctx -> cmdSetting(ctx, "view_range", registryAccess, e ->
                                                e.viewRangeBlocks = FloatArgumentType.getFloat(ctx, "blocks")))
                                )
                        )

                        .then(Commands.literal("translate")
                                .then(Commands.argument("tx", FloatArgumentType.floatArg())
                                        .then(Commands.argument("ty", FloatArgumentType.floatArg())
                                                .then(Commands.argument("tz", FloatArgumentType.floatArg())
                                                        .executes(ctx -> cmdSetting(ctx, "translate", registryAccess, e -> {
                                                            // All three axes are set inside one mutator, so
                                                            // cmdSetting stores and respawns once with the full
                                                            // vector instead of once per axis.
                                                            e.translateX = FloatArgumentType.getFloat(ctx, "tx");
                                                            e.translateY = FloatArgumentType.getFloat(ctx, "ty");
                                                            e.translateZ = FloatArgumentType.getFloat(ctx, "tz");
                                                        }))
                                                )
                                        )
                                )
                        )

                        .then(Commands.literal("rotate")
                                .then(Commands.argument("yaw", FloatArgumentType.floatArg(-360f, 360f))
                                        .then(Commands.argument("pitch", FloatArgumentType.floatArg(-360f, 360f))
                                                .then(Commands.argument("roll", FloatArgumentType.floatArg(-360f, 360f))
                                                        .executes(ctx -> cmdSetting(ctx, "rotation", registryAccess, e -> {
                                                            // Angles are stored exactly as typed, in degrees.
                                                            // info and inforaw print them with a degree sign.
                                                            e.rotationYaw   = FloatArgumentType.getFloat(ctx, "yaw");
                                                            e.rotationPitch = FloatArgumentType.getFloat(ctx, "pitch");
                                                            e.rotationRoll  = FloatArgumentType.getFloat(ctx, "roll");
                                                        }))
                                                )
                                        )
                                )
                        )
                )
        );
    }

    // -----------------------------------------------------------------------
    // Command handlers
    // -----------------------------------------------------------------------

    private static int cmdCreate(
            CommandContext<CommandSourceStack> ctx,
            HolderLookup.Provider reg,
            String blockState
    ) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();

        // A duplicate name is rejected with result 0 and the existing entry is left untouched.
        if (BlockDisplayConfig.exists(name)) {
            return fail(src, "&cA block display named '&e" + name + "&c' already exists.");
        }

        // The exact source position is stored, not a block-aligned one. For example, a player
        // standing at 10.5, 64, -3.25 creates the display at those fractional coordinates.
        Vec3 pos = src.getPosition();
        BlockDisplayEntry entry = new BlockDisplayEntry();
        // Stored as the dimension id string, for example minecraft:overworld. cmdTp and respawn
        // compare against this exact string to find the level.
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x;
        entry.y = pos.y;
        entry.z = pos.z;
        entry.blockState = blockState;
        // Recorded in config before spawning, so the entry exists even if the spawn call throws.
        BlockDisplayConfig.put(name, entry);
        // Spawned only in the source's own level, which is the level just written to entry.world.
        BlockDisplayManager.spawnDisplay(src.getLevel() , name, entry, reg);
        return ok(src, "&aBlock display '&e" + name + "&a' created.");
    }

    private static int cmdRemove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();

        if (!BlockDisplayConfig.exists(name)) {
            return fail(src, "&cNo block display named '&e" + name + "&c'.");
        }

        // Despawn from all loaded levels
        for (ServerLevel level : src.getServer().getAllLevels()) {
            BlockDisplayManager.despawnDisplay(level, name);
        }

        // The config entry is dropped only after every level has been asked to despawn the name.
        // Because of that, the stored world is never consulted here.
        BlockDisplayConfig.remove(name);
        return ok(src, "&eBlock display '&e" + name + "&e' removed.");
    }

    private static int cmdReload(CommandContext<CommandSourceStack> ctx) {
        // Reload is handed entirely to the manager, and success is reported without checking any
        // outcome.
        BlockDisplayManager.reload(ctx.getSource().getServer());
        return ok(ctx.getSource(), "&aBlock displays reloaded.");
    }

    private static int cmdList(CommandContext<CommandSourceStack> ctx) {
        Map<String, BlockDisplayEntry> all = BlockDisplayConfig.getDisplays();
        // The header shows the count first, so an empty config prints a count of 0 followed by the
        // (none) line.
        send(ctx.getSource(), "&#55FFFFBlock Displays (" + all.size() + "):");
        if (all.isEmpty()) {
            send(ctx.getSource(), "&7(none)");
        } else {
            for (Map.Entry<String, BlockDisplayEntry> e : all.entrySet()) {
                BlockDisplayEntry en = e.getValue();
                send(ctx.getSource(), "  &7- &e" + e.getKey()
                        + " &7@ &f" + en.world
                        + " &7(&f" + fmt(en.x) + "&7, &f" + fmt(en.y) + "&7, &f" + fmt(en.z) + "&7)"
                        + " &8block: &f" + en.blockState);
            }
        }
        // Returns 1 even when the list is empty, because listing nothing is still a successful
        // run.
        return 1;
    }

    private static int cmdInfo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        // A missing name gives null, which becomes result 0. The float settings below print with
        // Java's default float text, such as 1.0, while the position uses two decimals.
        BlockDisplayEntry e = BlockDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");

        send(src, "&#55FFFFBlock Display: &e" + name);
        send(src, "  &7World:       &f" + e.world);
        send(src, "  &7Position:    &f" + fmt(e.x) + ", " + fmt(e.y) + ", " + fmt(e.z));
        send(src, "  &7Block:       &f" + e.blockState);
        send(src, "  &7Billboard:   &f" + e.billboard);
        send(src, "  &7Scale:       &f" + e.scale);
        send(src, "  &7Brightness:  &f" + e.brightness);
        send(src, "  &7View Range:  &f" + e.viewRangeBlocks + " blocks");
        send(src, "  &7Translate:   &f" + e.translateX + ", " + e.translateY + ", " + e.translateZ);
        send(src, "  &7Rotate:      &f" + e.rotationYaw + "° yaw, " + e.rotationPitch + "° pitch, " + e.rotationRoll + "° roll");
        return 1;
    }

    private static int cmdTp(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        BlockDisplayEntry e = BlockDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");
        try {
            // Throws when the source is not a player, for example the console. The catch below
            // turns that into a failure message instead of letting the exception escape.
            ServerPlayer player = src.getPlayerOrException();
            ServerLevel target = null;
            // Linear scan over loaded levels that compares dimension id strings and stops at the
            // first match.
            for (ServerLevel lvl : src.getServer().getAllLevels()) {
                if (lvl.dimension().identifier().toString().equals(e.world)) { target = lvl; break; }
            }
            // Reached when no loaded level has the stored id, for example a dimension that is
            // currently unloaded.
            if (target == null) return fail(src, "&cWorld '&e" + e.world + "&c' is not loaded.");
            // The empty relative-flag set makes the coordinates absolute. The player's current yaw
            // and pitch are passed through, so only the position changes.
            player.teleportTo(target, e.x, e.y, e.z, Set.of(), player.getYRot(), player.getXRot(), false);
            return ok(src, "&aTeleported to block display '&e" + name + "&a'.");
        } catch (Exception ex) {
            return fail(src, "&cCould not teleport: " + ex.getMessage());
        }
    }

    private static int cmdMove(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider reg) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        BlockDisplayEntry entry = BlockDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");
        Vec3 pos = src.getPosition();
        // world is overwritten as well as the coordinates, so running move from another dimension
        // carries the display into that dimension.
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x; entry.y = pos.y; entry.z = pos.z;
        BlockDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aBlock display '&e" + name + "&a' moved.");
    }

    private static int cmdMoveTo(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider reg) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        BlockDisplayEntry entry = BlockDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");
        // Only x, y and z change and entry.world keeps its old value. For example, moveto 0 70 0
        // on a nether display keeps it in the nether even when run from the overworld.
        entry.x = DoubleArgumentType.getDouble(ctx, "x");
        entry.y = DoubleArgumentType.getDouble(ctx, "y");
        entry.z = DoubleArgumentType.getDouble(ctx, "z");
        BlockDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aBlock display '&e" + name + "&a' moved.");
    }

    private static int cmdSetting(
            CommandContext<CommandSourceStack> ctx,
            String settingName,
            HolderLookup.Provider reg,
            Consumer<BlockDisplayEntry> mutator
    ) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        BlockDisplayEntry entry = BlockDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");
        // The mutator is the only setting-specific step. settingName is used only in the reply,
        // and no check runs beyond the argument ranges Brigadier enforced.
        mutator.accept(entry);
        BlockDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aSetting &e" + settingName + "&a updated on '&e" + name + "&a'.");
    }

    private static int cmdInfoRaw(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        BlockDisplayEntry e = BlockDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo block display named '&e" + name + "&c'.");

        send(src, "&#55FFFF[HoloBlock] &fRaw data for '&e" + name + "&f'");
        send(src, "  &7block_state: &f" + e.blockState);
        send(src, "  &7world: &f" + e.world);
        send(src, "  &7pos: &f" + fmt(e.x) + ", " + fmt(e.y) + ", " + fmt(e.z));
        send(src, "  &7scale: &f" + e.scale + "  billboard: &f" + e.billboard);
        send(src, "  &7brightness: &f" + e.brightness + "  view_range: &f" + e.viewRangeBlocks + " blocks");
        send(src, "  &7translate: &f" + e.translateX + ", " + e.translateY + ", " + e.translateZ);
        send(src, "  &7rotate: &f" + e.rotationYaw + "° yaw, " + e.rotationPitch + "° pitch, " + e.rotationRoll + "° roll");

        // Clickable block_state line that pre-fills the chat input
        String suggestCmd = "/holoblock " + name + " block " + e.blockState;
        MutableComponent label = MessageFormatter.parseSingleLine("  &8[&eblock&8] &f", null, false);
        // The state is added as a plain literal rather than through MessageFormatter, so
        // ampersands or brackets in it are shown unchanged.
        MutableComponent content = Component.literal(e.blockState);
        Component hint =
                MessageFormatter.parseSingleLine(" &8&o(click to edit)", null, false);
        MutableComponent full = label.append(content).append(hint);
        // The click event is set on the outer component. The appended children inherit it, so
        // clicking the label, the state or the hint all put suggestCmd in the chat box without
        // running it.
        full.setStyle(full.getStyle()
                .withClickEvent(new ClickEvent.SuggestCommand(suggestCmd)));
        // Sent directly rather than through send, because that helper would rebuild the text
        // without the click event.
        src.sendSuccess(() -> full, false);
        return 1;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static void respawn(
            CommandSourceStack src,
            String name,
            BlockDisplayEntry entry,
            HolderLookup.Provider reg
    ) {
        // Despawns the name in every loaded level first. After a move across dimensions this
        // removes the entity left behind in the old level.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            BlockDisplayManager.despawnDisplay(level, name);
        }
        // Spawns only in the first level whose id matches entry.world. If no loaded level matches,
        // the entry stays in config with no entity.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            if (level.dimension().identifier().toString().equals(entry.world)) {
                BlockDisplayManager.spawnDisplay(level, name, entry, reg);
                break;
            }
        }
    }

    private static CompletableFuture<Suggestions> suggestNames(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder b
    ) {
        // Offers every configured name, and SharedSuggestionProvider.suggest keeps only those that
        // start with what has already been typed.
        return SharedSuggestionProvider.suggest(BlockDisplayConfig.getDisplays().keySet(), b);
    }

    private static void send(CommandSourceStack src, String raw) {
        // The supplier defers building the component until the message is actually sent. The false
        // flag keeps it from being broadcast to other operators.
        src.sendSuccess(() -> MessageFormatter.parseSingleLine(raw, null, false), false);
    }

    private static int ok(CommandSourceStack src, String raw) {
        // Same output as send, plus result 1 so the command counts as successful.
        src.sendSuccess(() -> MessageFormatter.parseSingleLine(raw, null, false), false);
        return 1;
    }

    private static int fail(CommandSourceStack src, String raw) {
        // Sent as a failure message, and the 0 it returns becomes the command result.
        src.sendFailure(MessageFormatter.parseSingleLine(raw, null, false));
        return 0;
    }

    private static String fmt(double d) {
        // Uses the JVM default locale and rounds half up. For example, 12.345 becomes 12.35, or
        // 12,35 in a locale that uses a comma separator.
        return String.format("%.2f", d);
    }

    // Uses the fabric-permissions-api if present, otherwise falls back to the vanilla permission level
    private static boolean checkPerm(CommandSourceStack src, String node, int fallback) {
        ServerPlayer player = src.getPlayer();
        // Sources that are not players, such as the console or command blocks, pass without any
        // check.
        if (player == null) return true;
        try {
            // Looked up by name through reflection, so the permissions API is optional and this
            // class compiles without it.
            Class<?> c = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            // Calls the static check method with the node and the fallback level, and unboxes its
            // Boolean result.
            return (Boolean) c.getMethod("check", CommandSourceStack.class, String.class, int.class)
                    .invoke(null, src, node, fallback);
        } catch (Exception ignored) {
            // Any reflection failure, such as a missing class or method or an error during invoke,
            // lands here. The fallback int is then turned into a vanilla permission level and
            // checked.
            return player.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(fallback)));
        }
    }
}
