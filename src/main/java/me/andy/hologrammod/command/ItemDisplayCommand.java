/*
 * Registers the /holoitem command tree and implements its handlers. The handlers read and write
 * named ItemDisplayEntry records through ItemDisplayConfig and keep the in-world entities in step
 * through ItemDisplayManager. The fixed verbs (create, remove, reload, list, info, tp) take the
 * display name as their argument. Per-display edits use the form /holoitem <name> <setting>, and
 * each edit follows the same order: look up the entry, change it in place, put it back, despawn
 * the old entity in every level, then spawn a new one in the level named by entry.world. Messages
 * are built from &-coded strings by MessageFormatter, and handlers return 1 on success and 0 on
 * failure.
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

import me.andy.hologrammod.config.ItemDisplayConfig;
import me.andy.hologrammod.config.ItemDisplayEntry;
import me.andy.hologrammod.logic.ItemDisplayManager;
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
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ItemDisplayCommand {

    /**
     * Node checked through the Fabric permissions API when that mod is present; otherwise
     * checkPerm falls back to command level 2.
     */
    private static final String PERM = "hologrammod.holoitem";

    private ItemDisplayCommand() {}

    /**
     * The registry lookup is captured by the executing lambdas and handed to every spawn, so
     * displays can resolve item ids when they are built or rebuilt. Brigadier prefers a literal
     * child when the typed word matches it, so a display named create, remove, reload, list, info
     * or tp is matched as that verb rather than as holo_name.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, HolderLookup.Provider registryAccess) {
        // The requires check on the root node gates every subcommand at once, and it runs again
        // each time the tree is evaluated for a source.
        dispatcher.register(
            Commands.literal("holoitem")
                .requires(s -> checkPerm(s, PERM, 2))

                // /holoitem create <name> [item]
                .then(Commands.literal("create")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> cmdCreate(ctx, registryAccess, "minecraft:stone"))
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                            .executes(ctx -> cmdCreate(ctx, registryAccess, StringArgumentType.getString(ctx, "item"))))))

                // /holoitem remove <name>
                .then(Commands.literal("remove")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestNames(ctx, b))
                        .executes(ctx -> cmdRemove(ctx))))

                // /holoitem reload
                .then(Commands.literal("reload")
                    .executes(ctx -> cmdReload(ctx)))

                // /holoitem list
                .then(Commands.literal("list")
                    .executes(ctx -> cmdList(ctx)))

                // /holoitem info <name>
                .then(Commands.literal("info")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestNames(ctx, b))
                        .executes(ctx -> cmdInfo(ctx))))

                // /holoitem tp <name>
                .then(Commands.literal("tp")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestNames(ctx, b))
                        .executes(ctx -> cmdTp(ctx))))

                // /holoitem <holo_name> <subcommand>
                .then(Commands.argument("holo_name", StringArgumentType.word())
                    .suggests((ctx, b) -> suggestNames(ctx, b))

                    .then(Commands.literal("inforaw")
                        .executes(ctx -> cmdInfoRaw(ctx)))

                    .then(Commands.literal("move")
                        .executes(ctx -> cmdMove(ctx, registryAccess)))

                    .then(Commands.literal("moveto")
                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                            .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                    .executes(ctx -> cmdMoveTo(ctx, registryAccess))))))

                    .then(Commands.literal("item")
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                            .executes(ctx -> cmdSetting(ctx, "item", registryAccess,
                                e -> e.item = StringArgumentType.getString(ctx, "id")))))

                    .then(Commands.literal("context")
                        .then(Commands.argument("ctx", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                List.of("FIXED","GROUND","GUI","HEAD",
                                    "THIRD_PERSON_RIGHT_HAND","THIRD_PERSON_LEFT_HAND",
                                    "FIRST_PERSON_RIGHT_HAND","FIRST_PERSON_LEFT_HAND","NONE"), b))
                            .executes(ctx -> cmdSetting(ctx, "display_context", registryAccess,
                                e -> e.displayContext = StringArgumentType.getString(ctx, "ctx").toUpperCase()))))

                    .then(Commands.literal("scale")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.01f, 20f))
                            .executes(ctx -> cmdSetting(ctx, "scale", registryAccess,
                                e -> e.scale = FloatArgumentType.getFloat(ctx, "value")))))

                    .then(Commands.literal("billboard")
                        .then(Commands.argument("mode", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                List.of("FIXED","CENTER","HORIZONTAL","VERTICAL"), b))
                            .executes(ctx -> cmdSetting(ctx, "billboard", registryAccess,
                                e -> e.billboard = StringArgumentType.getString(ctx, "mode").toUpperCase()))))

                    .then(Commands.literal("brightness")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 15))
                            .executes(ctx -> cmdSetting(ctx, "brightness", registryAccess,
                                e -> e.brightness = IntegerArgumentType.getInteger(ctx, "value")))))

                    .then(Commands.literal("viewrange")
                        .then(Commands.argument("blocks", FloatArgumentType.floatArg(1f, 512f))
                            .executes(ctx -> cmdSetting(ctx, "view_range", registryAccess,
                                e -> e.viewRangeBlocks = FloatArgumentType.getFloat(ctx, "blocks")))))

                    .then(Commands.literal("translate")
                        .then(Commands.argument("tx", FloatArgumentType.floatArg())
                            .then(Commands.argument("ty", FloatArgumentType.floatArg())
                                .then(Commands.argument("tz", FloatArgumentType.floatArg())
                                    .executes(ctx -> cmdSetting(ctx, "translate", registryAccess, e -> {
                                        // Translation takes unbounded floats, unlike scale,
                                        // brightness and rotation, whose argument types reject
                                        // out-of-range input before the handler runs.
                                        e.translateX = FloatArgumentType.getFloat(ctx, "tx");
                                        e.translateY = FloatArgumentType.getFloat(ctx, "ty");
                                        e.translateZ = FloatArgumentType.getFloat(ctx, "tz");
                                    }))))))

                    .then(Commands.literal("rotate")
                        .then(Commands.argument("yaw", FloatArgumentType.floatArg(-360f, 360f))
                            .then(Commands.argument("pitch", FloatArgumentType.floatArg(-360f, 360f))
                                .then(Commands.argument("roll", FloatArgumentType.floatArg(-360f, 360f))
                                    .executes(ctx -> cmdSetting(ctx, "rotation", registryAccess, e -> {
                                        // All three angles are written to the entry before the
                                        // single put and respawn, so the display is rebuilt once
                                        // rather than once per axis.
                                        e.rotationYaw   = FloatArgumentType.getFloat(ctx, "yaw");
                                        e.rotationPitch = FloatArgumentType.getFloat(ctx, "pitch");
                                        e.rotationRoll  = FloatArgumentType.getFloat(ctx, "roll");
                                    })))))))
        );
    }

    // ── Command implementations ──────────────────────────────────────────────

    private static int cmdCreate(CommandContext<CommandSourceStack> ctx,
                                  HolderLookup.Provider reg, String itemId) {
        // The same handler serves both create forms; without an item argument the caller passes
        // minecraft:stone.
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        // Names are unique keys; a duplicate is rejected before anything is stored or spawned.
        if (ItemDisplayConfig.exists(name)) {
            return fail(src, "&cAn item display named '&e" + name + "&c' already exists.");
        }
        // Uses the source's position, so a console or command block places the display at its own
        // execution point rather than at a player.
        Vec3 pos = src.getPosition();
        ItemDisplayEntry entry = new ItemDisplayEntry();
        // The dimension is stored as its identifier string, and tp and respawn later find the
        // level by comparing against this exact string.
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x; entry.y = pos.y; entry.z = pos.z;
        // An id without a namespace gets minecraft: prepended, e.g. diamond becomes
        // minecraft:diamond, while mymod:gem is kept unchanged.
        entry.item = itemId.contains(":") ? itemId : "minecraft:" + itemId;
        // The entry is saved before spawning, so it is still recorded even if nothing appears in
        // the world.
        ItemDisplayConfig.put(name, entry);
        ItemDisplayManager.spawnDisplay(src.getLevel(), name, entry, reg);
        return ok(src, "&aItem display '&e" + name + "&a' created.");
    }

    private static int cmdRemove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        if (!ItemDisplayConfig.exists(name)) {
            return fail(src, "&cNo item display named '&e" + name + "&c'.");
        }
        // Despawns in every loaded level, not just the stored world, before dropping the config
        // entry, so no entity stays behind without a record.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            ItemDisplayManager.despawnDisplay(level, name);
        }
        ItemDisplayConfig.remove(name);
        return ok(src, "&eItem display '&e" + name + "&e' removed.");
    }

    private static int cmdReload(CommandContext<CommandSourceStack> ctx) {
        // Reloading is delegated entirely to the manager, which receives the server so it can
        // reach all levels.
        ItemDisplayManager.reload(ctx.getSource().getServer());
        return ok(ctx.getSource(), "&aItem displays reloaded.");
    }

    private static int cmdList(CommandContext<CommandSourceStack> ctx) {
        Map<String, ItemDisplayEntry> all = ItemDisplayConfig.getDisplays();
        // The header always shows the count; with zero displays a (none) line follows, and the
        // command still succeeds.
        send(ctx.getSource(), "&#55FFFFItem Displays (" + all.size() + "):");
        if (all.isEmpty()) { send(ctx.getSource(), "&7(none)"); return 1; }
        for (Map.Entry<String, ItemDisplayEntry> e : all.entrySet()) {
            ItemDisplayEntry en = e.getValue();
            // Coordinates pass through fmt, so they show two decimals while the stored doubles
            // keep full precision.
            send(ctx.getSource(), "  &7- &e" + e.getKey() + " &7@ &f" + en.world +
                " &7(&f" + fmt(en.x) + "&7, &f" + fmt(en.y) + "&7, &f" + fmt(en.z) + "&7)" +
                " &8item: &f" + en.item);
        }
        return 1;
    }

    private static int cmdInfo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        // A null result is the only not-found signal used here.
        ItemDisplayEntry e = ItemDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        send(src, "&#55FFFFItem Display: &e" + name);
        send(src, "  &7World:        &f" + e.world);
        send(src, "  &7Position:     &f" + fmt(e.x) + ", " + fmt(e.y) + ", " + fmt(e.z));
        send(src, "  &7Item:         &f" + e.item);
        send(src, "  &7Context:      &f" + e.displayContext);
        send(src, "  &7Billboard:    &f" + e.billboard);
        send(src, "  &7Scale:        &f" + e.scale);
        send(src, "  &7Brightness:   &f" + e.brightness);
        send(src, "  &7View Range:   &f" + e.viewRangeBlocks + " blocks");
        send(src, "  &7Translate:    &f" + e.translateX + ", " + e.translateY + ", " + e.translateZ);
        send(src, "  &7Rotate:       &f" + e.rotationYaw + "° yaw, " + e.rotationPitch + "° pitch, " + e.rotationRoll + "° roll");
        return 1;
    }

    private static int cmdTp(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        ItemDisplayEntry e = ItemDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        try {
            // Throws for non-player sources such as the console; the catch below turns that into a
            // failure message instead of a command error.
            ServerPlayer player = src.getPlayerOrException();
            ServerLevel target = null;
            // Linear search over loaded levels for the one whose identifier string equals the
            // stored world; an unloaded dimension leaves target null.
            for (ServerLevel lvl : src.getServer().getAllLevels()) {
                if (lvl.dimension().identifier().toString().equals(e.world)) { target = lvl; break; }
            }
            if (target == null) return fail(src, "&cWorld '&e" + e.world + "&c' is not loaded.");
            // The empty relative-flag set makes x, y and z absolute, and passing the player's own
            // yaw and pitch keeps the facing direction unchanged.
            player.teleportTo(target, e.x, e.y, e.z, Set.of(),
                player.getYRot(), player.getXRot(), false);
            return ok(src, "&aTeleported to item display '&e" + name + "&a'.");
        } catch (Exception ex) {
            return fail(src, "&cCould not teleport: " + ex.getMessage());
        }
    }

    /**
     * Unlike moveto, this also rewrites the world, so it can carry a display into the caller's
     * current dimension.
     */
    private static int cmdMove(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider reg) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ItemDisplayEntry entry = ItemDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        // Takes the source's exact position, the same way create does.
        Vec3 pos = src.getPosition();
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x; entry.y = pos.y; entry.z = pos.z;
        ItemDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aItem display '&e" + name + "&a' moved.");
    }

    private static int cmdMoveTo(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider reg) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ItemDisplayEntry entry = ItemDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        // Only the coordinates change; the world stays as stored, so /holoitem lamp moveto 10 64
        // -5 moves lamp within its existing dimension.
        entry.x = DoubleArgumentType.getDouble(ctx, "x");
        entry.y = DoubleArgumentType.getDouble(ctx, "y");
        entry.z = DoubleArgumentType.getDouble(ctx, "z");
        ItemDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aItem display '&e" + name + "&a' moved.");
    }

    /**
     * Shared path for every setting branch. The mutator runs against the entry object returned by
     * the config, then that object is put back and the display is respawned. settingName is used
     * only in the reply text.
     */
    private static int cmdSetting(CommandContext<CommandSourceStack> ctx, String settingName,
                                   HolderLookup.Provider reg, Consumer<ItemDisplayEntry> mutator) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ItemDisplayEntry entry = ItemDisplayConfig.getDisplay(name);
        if (entry == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        // The lambdas read their values from ctx, so a parse error in an argument would already
        // have failed the command before this point.
        mutator.accept(entry);
        ItemDisplayConfig.put(name, entry);
        respawn(src, name, entry, reg);
        return ok(src, "&aSetting &e" + settingName + "&a updated on '&e" + name + "&a'.");
    }

    private static int cmdInfoRaw(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ItemDisplayEntry e = ItemDisplayConfig.getDisplay(name);
        if (e == null) return fail(src, "&cNo item display named '&e" + name + "&c'.");
        send(src, "&#55FFFF[HoloItem] &fRaw data for '&e" + name + "&f'");
        send(src, "  &7item: &f" + e.item);
        send(src, "  &7display_context: &f" + e.displayContext);
        send(src, "  &7world: &f" + e.world);
        send(src, "  &7pos: &f" + fmt(e.x) + ", " + fmt(e.y) + ", " + fmt(e.z));
        send(src, "  &7scale: &f" + e.scale + "  billboard: &f" + e.billboard);
        send(src, "  &7brightness: &f" + e.brightness + "  view_range: &f" + e.viewRangeBlocks + " blocks");
        send(src, "  &7translate: &f" + e.translateX + ", " + e.translateY + ", " + e.translateZ);
        send(src, "  &7rotate: &f" + e.rotationYaw + "° yaw, " + e.rotationPitch + "° pitch, " + e.rotationRoll + "° roll");
        // Clickable item editor — clicking fills the chat box with the current item ID
        String suggestCmd = "/holoitem " + name + " item " + e.item;
        MutableComponent label = MessageFormatter.parseSingleLine("  &8[&eitem&8] &f", null, false);
        // A plain literal, so an item id is shown as-is and never parsed for & codes.
        MutableComponent content = Component.literal(e.item);
        Component hint = MessageFormatter.parseSingleLine(" &8&o(click to edit)", null, false);
        MutableComponent full = label.append(content).append(hint);
        // Siblings inherit the parent's style, so setting the click event on the outer component
        // makes the label, id and hint all clickable.
        full.setStyle(full.getStyle().withClickEvent(
            new ClickEvent.SuggestCommand(suggestCmd)));
        // Sent directly rather than through send, because the click event has to stay attached to
        // the assembled component.
        src.sendSuccess(() -> full, false);
        return 1;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void respawn(CommandSourceStack src, String name, ItemDisplayEntry entry,
                                  HolderLookup.Provider reg) {
        // Removes the display from every level first, so an entry whose world just changed leaves
        // no copy in its old dimension.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            ItemDisplayManager.despawnDisplay(level, name);
        }
        // Spawns only in the first level whose identifier matches entry.world. If that dimension
        // is not loaded, nothing spawns, but the config already holds the new values.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            if (level.dimension().identifier().toString().equals(entry.world)) {
                ItemDisplayManager.spawnDisplay(level, name, entry, reg);
                break;
            }
        }
    }

    /**
     * Reads the current key set on each tab completion, so newly created or removed names show up
     * immediately.
     */
    private static CompletableFuture<Suggestions> suggestNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(ItemDisplayConfig.getDisplays().keySet(), b);
    }

    /**
     * The supplier form lets the server skip building the component when output is not needed;
     * false keeps the message from being broadcast to other operators.
     */
    private static void send(CommandSourceStack src, String raw) {
        src.sendSuccess(() -> MessageFormatter.parseSingleLine(raw, null, false), false);
    }

    /**
     * Same output as send, but returns 1 so a handler can finish with return ok(...) as
     * Brigadier's success result.
     */
    private static int ok(CommandSourceStack src, String raw) {
        src.sendSuccess(() -> MessageFormatter.parseSingleLine(raw, null, false), false);
        return 1;
    }

    /**
     * Failure replies use the error channel and return 0, the result Brigadier treats as an
     * unsuccessful command.
     */
    private static int fail(CommandSourceStack src, String raw) {
        src.sendFailure(MessageFormatter.parseSingleLine(raw, null, false));
        return 0;
    }

    /**
     * Rounds to two decimals, e.g. 12.3456 gives 12.35; String.format uses the default locale, so
     * the decimal separator can be a comma.
     */
    private static String fmt(double d) { return String.format("%.2f", d); }

    private static boolean checkPerm(CommandSourceStack src, String node, int fallback) {
        // A null player means a non-player source such as the console or a command block, and
        // those always pass.
        ServerPlayer player = src.getPlayer();
        if (player == null) return true;
        try {
            // Loaded by reflection so the mod has no hard dependency on the permissions API; when
            // the class is present, its check(source, node, fallback) decides access.
            Class<?> c = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            return (boolean) c.getMethod("check", CommandSourceStack.class, String.class, int.class)
                .invoke(null, src, node, fallback);
        } catch (Exception e) {
            // Any failure, including the class being absent, falls back to the vanilla
            // command-level check at the fallback level, which is 2 for this command.
            return player.permissions().hasPermission(
                new Permission.HasCommandLevel(PermissionLevel.byId(fallback)));
        }
    }
}
