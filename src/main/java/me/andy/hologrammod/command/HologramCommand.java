/*
 * Registers the /hologram command tree with Brigadier, plus a /holo alias that redirects into it,
 * and implements each subcommand as a static handler. Editing handlers look up the HologramEntry
 * by name in HologramConfig, mutate it in place, and store it back with HologramConfig.put. Most
 * of them then call respawn so the world's display entities are rebuilt from the updated entry.
 * Line, animate, freeze and timer edits also reset AnimationScheduler for that hologram. Line
 * edits name a line by a 1-based index with an optional page suffix, which parseLineRef decodes.
 * Replies go through send or sendMsg, and every node's access is decided by checkPerm.
 */
package me.andy.hologrammod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.andy.hologrammod.config.HologramConfig;
import me.andy.hologrammod.config.HologramEntry;
import me.andy.hologrammod.config.MessagesConfig;
import me.andy.hologrammod.logic.AnimationScheduler;
import me.andy.hologrammod.logic.BlockDisplayManager;
import me.andy.hologrammod.logic.HologramManager;
import me.andy.hologrammod.logic.ItemDisplayManager;
import me.andy.hologrammod.logic.ScoreboardManager;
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
 * Handles all /hologram subcommands.
 *
 * <p>Fully multi-page aware — parses {@code pageKey + lineNumber} token patterns:
 * <ul>
 *   <li>{@code setline 2 text} — default page</li>
 *   <li>{@code setline 2a text} — named page "a"</li>
 *   <li>{@code setline 2@ text} — all pages</li>
 *   <li>{@code removeline 2a} — named page "a"</li>
 *   <li>{@code removeline 3@} — all pages</li>
 *   <li>{@code addline a text} — adds text to named page "a"</li>
 *   <li>{@code addline @ text} — adds text to all pages</li>
 *   <li>{@code freeze off} — unfreezes</li>
 *   <li>{@code freeze a} — freezes on page "a"</li>
 *   <li>{@code addpage} — creates a new page</li>
 *   <li>{@code removepage a} — deletes page "a" from the hologram</li>
 *   <li>{@code timer <seconds>} — sets the animation interval (0.001s min)</li>
 * </ul>
 *
 * <p>All permission checks use {@code me.lucko.fabric.api.permissions.v0.Permissions#check}
 * reflectively via {@link #checkPerm}, so the permissions API is optional.
 * Falls back to vanilla op-level checks when it is absent.
 */
public class HologramCommand {

    /**
     * The class only holds static registration and handler methods, so it is never instantiated.
     */
    private HologramCommand() {}

    // ------------------------------------------------------------------
    // Permission nodes
    // ------------------------------------------------------------------

    private static final String PERM_COMMAND  = "hologrammod.command";
    /**
     * Brigadier checks requirements node by node along the parsed path, so each of these nodes
     * works together with PERM_COMMAND on the root. Every check passes 2 as the operator level
     * used when the permissions API is absent. All per-hologram edit subcommands share PERM_EDIT.
     * Inforaw needs both PERM_EDIT and PERM_INFORAW.
     */
    private static final String PERM_CREATE   = "hologrammod.create";
    private static final String PERM_REMOVE   = "hologrammod.remove";
    private static final String PERM_RELOAD   = "hologrammod.reload";
    private static final String PERM_LIST     = "hologrammod.list";
    private static final String PERM_INFO     = "hologrammod.info";
    private static final String PERM_INFORAW  = "hologrammod.inforaw";
    private static final String PERM_TP       = "hologrammod.tp";
    private static final String PERM_EDIT     = "hologrammod.edit";

    // ------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 HolderLookup.Provider registryAccess) {

        // The tree mixes fixed literals (create, remove, reload, list, info, tp) with a holo_name
        // word argument at the same depth. When the typed word equals one of those literals,
        // Brigadier's node lookup takes the literal branch. So a hologram whose name matches a
        // literal cannot be reached through the holo_name edit branch. The registryAccess passed
        // at registration is captured by the lambdas and later used to build the display text.
        dispatcher.register(
            Commands.literal("hologram")
                .requires(s -> checkPerm(s, PERM_COMMAND, 2))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("create")
                    .requires(s -> checkPerm(s, PERM_CREATE, 2))
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> cmdCreate(ctx, registryAccess))))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("remove")
                    .requires(s -> checkPerm(s, PERM_REMOVE, 2))
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(HologramCommand::suggestNames)
                        .executes(HologramCommand::cmdRemove)))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("reload")
                    .requires(s -> checkPerm(s, PERM_RELOAD, 2))
                    .executes(HologramCommand::cmdReload))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("list")
                    .requires(s -> checkPerm(s, PERM_LIST, 2))
                    .executes(HologramCommand::cmdList))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("info")
                    .requires(s -> checkPerm(s, PERM_INFO, 2))
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(HologramCommand::suggestNames)
                        .executes(HologramCommand::cmdInfo)))

                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("tp")
                    .requires(s -> checkPerm(s, PERM_TP, 2))
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(HologramCommand::suggestNames)
                        .executes(HologramCommand::cmdTp)))

                .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument("holo_name", StringArgumentType.word())
                    .requires(s -> checkPerm(s, PERM_EDIT, 2))
                    .suggests(HologramCommand::suggestNames)

                    .then(LiteralArgumentBuilder.<CommandSourceStack>literal("inforaw")
                        .requires(s -> checkPerm(s, PERM_INFORAW, 2))
                        .executes(HologramCommand::cmdInfoRaw))

                    // addline <page> <text>  OR  addline @ <text>  OR  addline <text>
                    .then(Commands.literal("addline")
                        .then(Commands.argument("page_or_text", StringArgumentType.greedyString())
                            .executes(ctx -> cmdAddLine(ctx, registryAccess))))

                    // setline <idx><pageKey> <text>   or  setline <idx>@ <text>
                    .then(Commands.literal("setline")
                        .then(Commands.argument("page_index_text", StringArgumentType.greedyString())
                            .executes(ctx -> cmdSetLine(ctx, registryAccess))))

                    // removeline <idx><pageKey>  or  removeline <idx>@
                    .then(Commands.literal("removeline")
                        .then(Commands.argument("page_index", StringArgumentType.greedyString())
                            .executes(ctx -> cmdRemoveLine(ctx, registryAccess))))

                    .then(Commands.literal("animate")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ctx -> cmdAnimate(ctx, registryAccess))))

                    // freeze off  |  freeze <pageKey>
                    .then(Commands.literal("freeze")
                        .then(Commands.argument("page", StringArgumentType.word())
                            .suggests(HologramCommand::suggestFreezeTargets)
                            .executes(ctx -> cmdFreeze(ctx, registryAccess))))

                    // timer <seconds>  (min 0.001)
                    .then(Commands.literal("timer")
                        .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(0.001))
                            .executes(ctx -> cmdTimer(ctx, registryAccess))))

                    // addpage  — creates a new page
                    .then(Commands.literal("addpage")
                        .executes(HologramCommand::cmdAddPage))

                    // removepage <pageKey>
                    .then(Commands.literal("removepage")
                        .then(Commands.argument("page", StringArgumentType.word())
                            .suggests(HologramCommand::suggestPageKeys)
                            .executes(HologramCommand::cmdRemovePage)))

                    .then(Commands.literal("move")
                        .executes(ctx -> cmdMove(ctx, registryAccess)))

                    .then(Commands.literal("moveto")
                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                            .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                    .executes(ctx -> cmdMoveTo(ctx, registryAccess))))))

                    .then(Commands.literal("scale")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.01f, 10.0f))
                            .executes(ctx -> cmdSetting(ctx, "scale", registryAccess,
                                e -> e.scale = FloatArgumentType.getFloat(ctx, "value")))))

                    .then(Commands.literal("billboard")
                        .then(Commands.argument("mode", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                List.of("CENTER", "FIXED", "HORIZONTAL", "VERTICAL"), b))
                            .executes(ctx -> cmdSetting(ctx, "billboard", registryAccess,
                                e -> e.billboard = StringArgumentType.getString(ctx, "mode").toUpperCase()))))

                    .then(Commands.literal("brightness")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 15))
                            .executes(ctx -> cmdSetting(ctx, "brightness", registryAccess,
                                e -> e.brightness = IntegerArgumentType.getInteger(ctx, "value")))))

                    .then(Commands.literal("seethrough")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ctx -> cmdSetting(ctx, "see_through", registryAccess,
                                e -> e.seeThrough = BoolArgumentType.getBool(ctx, "value")))))

                    .then(Commands.literal("shadow")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ctx -> cmdSetting(ctx, "shadow", registryAccess,
                                e -> e.shadow = BoolArgumentType.getBool(ctx, "value")))))

                    .then(Commands.literal("linewidth")
                        .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                            .executes(ctx -> cmdSetting(ctx, "line_width", registryAccess,
                                e -> e.lineWidth = IntegerArgumentType.getInteger(ctx, "value")))))

                    .then(Commands.literal("opacity")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 255))
                            .executes(ctx -> cmdSetting(ctx, "opacity", registryAccess,
                                e -> e.opacity = IntegerArgumentType.getInteger(ctx, "value")))))

                    .then(Commands.literal("background")
                        .then(Commands.argument("argb", IntegerArgumentType.integer())
                            .executes(ctx -> cmdSetting(ctx, "bg_color", registryAccess,
                                e -> e.bgColor = IntegerArgumentType.getInteger(ctx, "argb")))))

                    .then(Commands.literal("viewrange")
                        .then(Commands.argument("blocks", FloatArgumentType.floatArg(1.0f, 512.0f))
                            .executes(ctx -> cmdSetting(ctx, "view_range", registryAccess,
                                e -> e.viewRangeBlocks = FloatArgumentType.getFloat(ctx, "blocks"))))))
        );

        // The alias carries its own requirement and then forwards parsing to the children of the
        // already-registered "hologram" node. This is why it must be registered after the first
        // call. Every subcommand and permission check below the root applies to /holo too.
        dispatcher.register(
            Commands.literal("holo")
                .requires(s -> checkPerm(s, PERM_COMMAND, 2))
                .redirect(dispatcher.getRoot().getChild("hologram"))
        );
    }

    // ------------------------------------------------------------------
    // Command handlers
    // ------------------------------------------------------------------

    private static int cmdCreate(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();

        // Names are unique keys in the config, so an existing name is rejected before any entry is
        // built or spawned.
        if (HologramConfig.exists(name)) {
            return sendMsg(src, HologramConfig.getMessage("already_exists", "%name%", name));
        }

        ServerLevel level = src.getLevel();
        Vec3 pos = src.getPosition();
        HologramEntry entry = new HologramEntry();
        // The world is stored as the dimension identifier string. respawn and cmdTp later compare
        // this string against each loaded level to find where the hologram lives.
        entry.world = level.dimension().identifier().toString();
        entry.x = pos.x; entry.y = pos.y; entry.z = pos.z;
        // A new hologram starts with one default-page line showing its own name in the "&#55FFFF"
        // colour.
        entry.getDefaultLines().add("&#55FFFF" + name);

        // The entry is stored before spawning. Only the current level is spawned into, since that
        // is the dimension just recorded in entry.world.
        HologramConfig.put(name, entry);
        HologramManager.spawnHologram(level, name, entry, registryAccess);
        return sendMsg(src, HologramConfig.getMessage("hologram_created", "%name%", name));
    }

    private static int cmdRemove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();

        if (!HologramConfig.exists(name)) {
            return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        }

        // Despawning runs in every loaded level rather than only the entry's world, so no display
        // entity under this name is left behind in any dimension.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            HologramManager.despawnHologram(level, name);
        }

        HologramConfig.remove(name);
        // The scheduler's state for this name is reset along with the config entry. This keeps a
        // later hologram created under the same name from inheriting it.
        AnimationScheduler.reset(name);

        return sendMsg(src, HologramConfig.getMessage("hologram_removed", "%name%", name));
    }

    private static int cmdReload(CommandContext<CommandSourceStack> ctx) {
        // Messages are reloaded first, so the reload_success text sent at the end already comes
        // from the refreshed messages file. The four managers are then reloaded against the
        // running server in the order shown.
        MessagesConfig.load();
        HologramManager.reload(ctx.getSource().getServer());
        BlockDisplayManager.reload(ctx.getSource().getServer());
        ItemDisplayManager.reload(ctx.getSource().getServer());
        ScoreboardManager.reload(ctx.getSource().getServer());
        return sendMsg(ctx.getSource(), HologramConfig.getMessage("reload_success"));
    }

    /**
     * Sends the header with the count, then either the empty notice or one line per hologram with
     * coordinates at one decimal place. For example, x = 12.345 is shown as "12.3". Formatting
     * uses the JVM default locale, so the decimal separator may be a comma. The method always
     * returns 1.
     */
    private static int cmdList(CommandContext<CommandSourceStack> ctx) {
        Map<String, HologramEntry> all = HologramConfig.getHolograms();
        send(ctx.getSource(), HologramConfig.getMessage("list_header", "%count%", String.valueOf(all.size())));
        if (all.isEmpty()) {
            send(ctx.getSource(), HologramConfig.getMessage("list_empty"));
        } else {
            for (Map.Entry<String, HologramEntry> e : all.entrySet()) {
                HologramEntry en = e.getValue();
                send(ctx.getSource(), HologramConfig.getMessage("list_entry",
                    "%name%", e.getKey(), "%world%", en.world,
                    "%x%", String.format("%.1f", en.x),
                    "%y%", String.format("%.1f", en.y),
                    "%z%", String.format("%.1f", en.z)));
            }
        }
        return 1;
    }

    private static int cmdInfo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry e = HologramConfig.getHologram(name);

        if (e == null) {
            return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        }

        // The source's registry access is used only for the line previews at the bottom of the
        // listing. The header rows are parsed with a null provider through send.
        HolderLookup.Provider reg = src.registryAccess();

        send(src, HologramConfig.getMessage("info_header",          "%name%",       name));
        send(src, HologramConfig.getMessage("info_world",           "%world%",      e.world));
        send(src, HologramConfig.getMessage("info_pos",             "%x%", fmt(e.x), "%y%", fmt(e.y), "%z%", fmt(e.z)));
        send(src, HologramConfig.getMessage("info_scale",           "%scale%",      String.valueOf(e.scale)));
        send(src, HologramConfig.getMessage("info_billboard",       "%billboard%",  e.billboard));
        send(src, HologramConfig.getMessage("info_brightness",      "%brightness%", String.valueOf(e.brightness)));
        send(src, HologramConfig.getMessage("info_see_through",     "%see_through%",String.valueOf(e.seeThrough)));
        send(src, HologramConfig.getMessage("info_shadow",          "%shadow%",     String.valueOf(e.shadow)));
        send(src, HologramConfig.getMessage("info_line_width",      "%line_width%", String.valueOf(e.lineWidth)));
        send(src, HologramConfig.getMessage("info_opacity",         "%opacity%",    String.valueOf(e.opacity)));
        // Integer.toHexString prints the two's-complement bits, so an opaque-black ARGB stored as
        // -16777216 appears as "0xff000000". Because the background argument is a plain int, any
        // colour with an alpha of 0x80 or above has to be entered as a negative number.
        send(src, HologramConfig.getMessage("info_bg_color",        "%bg_color%",   "0x" + Integer.toHexString(e.bgColor)));
        send(src, HologramConfig.getMessage("info_view_range",      "%view_range%", e.viewRangeBlocks + " blocks"));
        send(src, "&7  Animate:  &f" + e.animate);
        // The interval is kept in milliseconds and shown in seconds. For example, 2500 ms is shown
        // as "2.5s".
        send(src, "&7  Timer:    &f" + (e.animateIntervalMs / 1000.0) + "s");
        send(src, "&7  Frozen:   &f" + (e.frozenPage != null ? e.frozenPage : "off"));
        send(src, "&7  Pages:    &f" + e.getPageKeys());
        send(src, HologramConfig.getMessage("info_lines_header"));

        // Pages are listed in getPageKeys order. A key with no list in pages is skipped after its
        // heading is printed.
        for (String pageKey : e.getPageKeys()) {
            send(src, "&7  &8--- Page &e" + pageKey + " &8---");
            List<String> lines = e.pages.get(pageKey);
            if (lines == null) continue;
            for (int i = 0; i < lines.size(); i++) {
                // The label reuses the info_line_entry template with an empty %text%, and the
                // parsed line is appended after it. The index is the page key followed by the
                // 1-based number: "1" for the first default-page line, "a2" for the second line of
                // page "a".
                String labelRaw = HologramConfig.getMessage("info_line_entry",
                        "%index%", (pageKey.equals("default") ? "" : pageKey) + (i + 1), "%text%", "");
                MutableComponent label = MessageFormatter.parseSingleLine(labelRaw, reg, false);
                Component content = MessageFormatter.parseSingleLine(lines.get(i), reg, false);
                // append mutates label itself. That is safe here because a fresh label is parsed
                // for every line before the supplier captures it.
                src.sendSuccess(() -> label.append(content), false);
            }
        }
        return 1;
    }

    /**
     * Unlike info, this reads the hologram name from the holo_name argument, because inforaw lives
     * under the per-hologram edit branch.
     */
    private static int cmdInfoRaw(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry e = HologramConfig.getHologram(name);

        if (e == null) {
            return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        }

        send(src, "&#55FFFF[Holograms] &fRaw lines for '&e" + name + "&f'");

        // Each stored line is shown verbatim via Component.literal rather than parsed, so its &
        // codes stay visible. Clicking it fills the chat box with a ready-to-edit setline command.
        for (String pageKey : e.getPageKeys()) {
            send(src, "&8--- Page &e" + pageKey + " &8---");
            List<String> lines = e.pages.get(pageKey);
            if (lines == null || lines.isEmpty()) {
                send(src, "  &8(empty)");
                continue;
            }
            for (int i = 0; i < lines.size(); i++) {
                int lineNum = i + 1;
                String rawLine = lines.get(i);
                String addrStr = pageKey.equals("default")
                    ? String.valueOf(lineNum)
                    : lineNum + pageKey;
                String suggestCmd = "/hologram " + name + " setline " + addrStr + " " + rawLine;
                String indexStr = (pageKey.equals("default") ? "" : pageKey) + lineNum;
                MutableComponent label = MessageFormatter.parseSingleLine("  &8[&e" + indexStr + "&8] &f", null, false);
                MutableComponent content = Component.literal(rawLine);
                Component hint = MessageFormatter.parseSingleLine(" &8&o(click to edit)", null, false);
                MutableComponent full = label.append(content).append(hint);
                // The style is set on the outer component after the children are appended.
                // Clicking anywhere on the row suggests the command without running it.
                full.setStyle(full.getStyle().withClickEvent(new ClickEvent.SuggestCommand(suggestCmd)));
                src.sendSuccess(() -> full, false);
            }
        }
        return 1;
    }

    private static int cmdTp(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry e = HologramConfig.getHologram(name);
        if (e == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        try {
            // For a non-player source this throws, and the catch below reports the exception's
            // message instead of teleporting.
            ServerPlayer player = src.getPlayerOrException();
            ServerLevel targetLevel = null;
            for (ServerLevel lvl : src.getServer().getAllLevels()) {
                if (lvl.dimension().identifier().toString().equals(e.world)) {
                    targetLevel = lvl; break;
                }
            }
            if (targetLevel == null) return sendMsg(src, "&cWorld '&e" + e.world + "&c' is not loaded.");
            // An empty relative-flag set makes x, y and z absolute. The player's current yaw and
            // pitch are passed back unchanged, so only the position and dimension change.
            player.teleportTo(targetLevel, e.x, e.y, e.z, Set.of(), player.getYRot(), player.getXRot(), false);
            return sendMsg(src, HologramConfig.getMessage("teleported", "%name%", name));
        } catch (Exception ex) {
            return sendMsg(src, "&cCould not teleport: " + ex.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Multi-page-aware line management
    // ------------------------------------------------------------------

    /** addline <page> <text>  OR  addline @ <text>  OR  addline <text> */
    private static int cmdAddLine(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        String raw  = StringArgumentType.getString(ctx, "page_or_text");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        // Try to parse: first token might be pageKey or "@", rest is the text.
        // If there's only one token (or no token is a valid page key / "@"), it's all text for default.
        String[] tokens = raw.trim().split(" ", 2);
        String firstToken = tokens[0];

        boolean isAllPages = false;
        String pageKey = "default";
        String text;

        // A prefix is taken as a page key only when it is a single letter naming an existing page.
        // "a hi" adds "hi" to page "a" if it exists. "b hi" with no page "b" adds the whole "b hi"
        // to the default page. A lone word such as "a" is added as text to the default page.
        if (tokens.length >= 2) {
            if (firstToken.equals("@")) {
                isAllPages = true;
                text = tokens[1];
            } else if (firstToken.length() == 1 && Character.isLetter(firstToken.charAt(0))
                    && entry.pages.containsKey(firstToken)) {
                pageKey = firstToken;
                text = tokens[1];
            } else {
                // Treat whole string as text for default page
                text = raw;
            }
        } else {
            text = raw;
        }

        if (isAllPages) {
            // Only values are appended here, so walking the key set while adding lines does not
            // change the map's structure. The computeIfAbsent only matters for a key whose list is
            // null.
            for (String pk : entry.pages.keySet()) {
                entry.pages.computeIfAbsent(pk, k -> new ArrayList<>()).add(text);
            }
        } else {
            entry.pages.computeIfAbsent(pageKey, k -> new ArrayList<>()).add(text);
        }

        HologramConfig.put(name, entry);
        // Resetting the scheduler before respawn restarts animation from a known state whenever
        // the page contents change.
        AnimationScheduler.reset(name);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, HologramConfig.getMessage("line_added", "%name%", name));
    }

    /** setline <idx><pageKey> <text>  OR  setline <idx>@ <text> */
    private static int cmdSetLine(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        String raw  = StringArgumentType.getString(ctx, "page_index_text");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        // parseLineRef returns null for a malformed address. A missing or all-whitespace text is
        // rejected here too, so "setline 2" alone shows the usage message and returns 0.
        ParsedLineRef ref = parseLineRef(raw, entry, /*needsText=*/true);
        if (ref == null || ref.text().isBlank()) {
            src.sendFailure(Component.literal("Usage: setline <index>[<page>|@] <text>  e.g. setline 1 hello  |  setline 2a hello  |  setline 3@ hello"));
            return 0;
        }

        // The 1-based index is applied to each page separately, and pages too short for it are
        // skipped. For example, "3@ hi" on a default page with 2 lines and a page "a" with 4 lines
        // sets only a's third line. It then reports that some pages were skipped.
        if (ref.isAllPages()) {
            boolean anyMissing = false;
            for (Map.Entry<String, List<String>> pe : entry.pages.entrySet()) {
                int realIndex = ref.index() - 1;
                if (realIndex >= 0 && realIndex < pe.getValue().size()) {
                    pe.getValue().set(realIndex, ref.text());
                } else {
                    anyMissing = true;
                }
            }
            HologramConfig.put(name, entry);
            AnimationScheduler.reset(name);
            respawn(src, name, entry, registryAccess);
            String msg = "&aLine &e" + ref.index() + "&a set on all pages of '&e" + name + "&a'."
                    + (anyMissing ? " &7(some pages had no line " + ref.index() + ", skipped)" : "");
            return sendMsg(src, msg);
        } else {
            // A single-page reference names a page that parseLineRef already checked against the
            // map. The null check covers a key that is present in the map with a null list.
            List<String> lines = entry.pages.get(ref.pageKey());
            if (lines == null) {
                return sendMsg(src, "&cPage '&e" + ref.pageKey() + "&c' does not exist.");
            }
            int realIndex = ref.index() - 1;
            // Index 0 parses as a number, but it gives realIndex -1 here and is reported as
            // line_not_found, just like an index past the end.
            if (realIndex < 0 || realIndex >= lines.size()) {
                return sendMsg(src, HologramConfig.getMessage("line_not_found",
                        "%index%", String.valueOf(ref.index()), "%name%", name));
            }
            lines.set(realIndex, ref.text());
            HologramConfig.put(name, entry);
            AnimationScheduler.reset(name);
            respawn(src, name, entry, registryAccess);
            return sendMsg(src, HologramConfig.getMessage("line_set", "%index%", String.valueOf(ref.index())));
        }
    }

    /** removeline <idx><pageKey>  OR  removeline <idx>@ */
    private static int cmdRemoveLine(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        String raw  = StringArgumentType.getString(ctx, "page_index");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        ParsedLineRef ref = parseLineRef(raw, entry, /*needsText=*/false);
        if (ref == null) {
            src.sendFailure(Component.literal("Usage: removeline <index>[<page>|@]  e.g. removeline 1  |  removeline 2a  |  removeline 3@"));
            return 0;
        }

        // Each page loses its own line at that position, and later lines on that page shift up by
        // one. Pages shorter than the index keep all their lines and only set the skipped note.
        if (ref.isAllPages()) {
            boolean anyMissing = false;
            for (Map.Entry<String, List<String>> pe : entry.pages.entrySet()) {
                int realIndex = ref.index() - 1;
                if (realIndex >= 0 && realIndex < pe.getValue().size()) {
                    pe.getValue().remove(realIndex);
                } else {
                    anyMissing = true;
                }
            }
            HologramConfig.put(name, entry);
            AnimationScheduler.reset(name);
            respawn(src, name, entry, registryAccess);
            String msg = "&aLine &e" + ref.index() + "&a removed from all pages of '&e" + name + "&a'."
                    + (anyMissing ? " &7(some pages had no line " + ref.index() + ", skipped)" : "");
            return sendMsg(src, msg);
        } else {
            List<String> lines = entry.pages.get(ref.pageKey());
            if (lines == null) {
                return sendMsg(src, "&cPage '&e" + ref.pageKey() + "&c' does not exist.");
            }
            int realIndex = ref.index() - 1;
            if (realIndex < 0 || realIndex >= lines.size()) {
                return sendMsg(src, HologramConfig.getMessage("line_not_found",
                        "%index%", String.valueOf(ref.index()), "%name%", name));
            }
            lines.remove(realIndex);
            HologramConfig.put(name, entry);
            AnimationScheduler.reset(name);
            respawn(src, name, entry, registryAccess);
            return sendMsg(src, HologramConfig.getMessage("line_removed",
                    "%index%", String.valueOf(ref.index()), "%name%", name));
        }
    }

    private static int cmdAnimate(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        boolean val = BoolArgumentType.getBool(ctx, "value");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        // The respawn below rebuilds the display after the flag changes, and the scheduler reset
        // clears any timing held for this name.
        entry.animate = val;
        HologramConfig.put(name, entry);
        AnimationScheduler.reset(name);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, "&aSetting &eanimate&a set to &e" + val + "&a on '&e" + name + "&a'.");
    }

    /**
     * freeze off  →  unfreeze
     * freeze &lt;pageKey&gt;  →  freeze on that page (must exist)
     */
    private static int cmdFreeze(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        String page = StringArgumentType.getString(ctx, "page");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        // "off" is matched case-insensitively and clears frozenPage. Any other word must be an
        // exact, case-sensitive page key before it is stored as the frozen page.
        if (page.equalsIgnoreCase("off")) {
            entry.frozenPage = null;
            HologramConfig.put(name, entry);
            AnimationScheduler.reset(name);
            respawn(src, name, entry, registryAccess);
            return sendMsg(src, "&aHologram '&e" + name + "&a' unfrozen.");
        }

        if (!entry.pages.containsKey(page)) {
            return sendMsg(src, "&cPage '&e" + page + "&c' does not exist on '&e" + name + "&c'.");
        }

        entry.frozenPage = page;
        HologramConfig.put(name, entry);
        AnimationScheduler.reset(name);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, "&aHologram '&e" + name + "&a' frozen on page &e" + page + "&a.");
    }

    /**
     * timer &lt;seconds&gt;  — sets animateIntervalMs. Minimum 0.001 seconds (1ms).
     */
    private static int cmdTimer(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        double seconds = DoubleArgumentType.getDouble(ctx, "seconds");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        // The argument's lower bound is 0.001, which already maps to 1 ms. The rounding turns 2.5
        // s into 2500 ms, and Math.max keeps the stored interval at 1 ms or more. The scheduler is
        // reset so the new interval takes effect, but the displays are not respawned.
        long ms = Math.max(1L, Math.round(seconds * 1000.0));
        entry.animateIntervalMs = ms;
        HologramConfig.put(name, entry);
        AnimationScheduler.reset(name);
        return sendMsg(src, "&aTimer for '&e" + name + "&a' set to &e" + seconds + "s &a(&e" + ms + "ms&a).");
    }

    /**
     * addpage — creates a new page on the hologram.
     */
    private static int cmdAddPage(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        try {
            // addPage chooses and returns the new key. When it throws IllegalStateException, the
            // message is sent with a "&c" prefix, so sendMsg reports it as a failure and the
            // command returns 0.
            String newKey = entry.addPage();
            HologramConfig.put(name, entry);
            return sendMsg(src, "&aNew page &e" + newKey + "&a added to '&e" + name + "&a'.");
        } catch (IllegalStateException e) {
            return sendMsg(src, "&c" + e.getMessage());
        }
    }

    private static int cmdRemovePage(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        String pageKey = StringArgumentType.getString(ctx, "page");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));

        // The default page is refused before removePage is called, so it always survives. That
        // keeps default-page addressing in addline and parseLineRef working.
        if ("default".equals(pageKey)) {
            return sendMsg(src, "&cThe 'default' page cannot be removed.");
        }
        if (!entry.removePage(pageKey)) {
            return sendMsg(src, "&cPage '&e" + pageKey + "&c' does not exist.");
        }
        // If the removed page was frozen, unfreeze
        if (pageKey.equals(entry.frozenPage)) entry.frozenPage = null;
        HologramConfig.put(name, entry);
        return sendMsg(src, "&aPage &e" + pageKey + "&a removed from '&e" + name + "&a'.");
    }

    private static int cmdMove(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        Vec3 pos = src.getPosition();
        // The destination is the source's own position and dimension, so the world can change
        // here. respawn then clears the old world's entities before spawning in the new one.
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x; entry.y = pos.y; entry.z = pos.z;
        HologramConfig.put(name, entry);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, HologramConfig.getMessage("moved", "%name%", name));
    }

    private static int cmdMoveTo(CommandContext<CommandSourceStack> ctx, HolderLookup.Provider registryAccess) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        // Only the coordinates change. The hologram stays in the world already stored in
        // entry.world.
        entry.x = DoubleArgumentType.getDouble(ctx, "x");
        entry.y = DoubleArgumentType.getDouble(ctx, "y");
        entry.z = DoubleArgumentType.getDouble(ctx, "z");
        HologramConfig.put(name, entry);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, HologramConfig.getMessage("moved", "%name%", name));
    }

    /**
     * Every display setting shares this path. The mutator lambda reads its own argument from the
     * same context and writes one field, then the entry is stored and respawned. settingName is
     * only used in the reply. The %value% placeholder is always filled with the literal word
     * "updated", not the new value.
     */
    private static int cmdSetting(CommandContext<CommandSourceStack> ctx, String settingName,
                                   HolderLookup.Provider registryAccess, Consumer<HologramEntry> mutator) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        HologramEntry entry = HologramConfig.getHologram(name);
        if (entry == null) return sendMsg(src, HologramConfig.getMessage("hologram_not_found", "%name%", name));
        mutator.accept(entry);
        HologramConfig.put(name, entry);
        respawn(src, name, entry, registryAccess);
        return sendMsg(src, HologramConfig.getMessage("setting_updated", "%setting%", settingName, "%name%", name, "%value%", "updated"));
    }

    // ------------------------------------------------------------------
    // Parsed reference helper
    // ------------------------------------------------------------------

    /**
     * Result of parsing a {@code <index>[<pageKey>|@] [text]} argument string.
     *
     * @param pageKey    The page key matched, or null if isAllPages.
     * @param isAllPages True if {@code @} suffix was used.
     * @param index      The 1-based line index.
     * @param text       Optional text after the numeric token (may be empty).
     */
    private record ParsedLineRef(String pageKey, boolean isAllPages, int index, String text) {}

    /**
     * Parses a {@code <index>[<pageKey>|@] [text]} string into a {@link ParsedLineRef}.
     * Parsing rules:
     * <ol>
     *   <li>Leading digits form the numeric line index.</li>
     *   <li>A single following character other than {@code @} sets the page key — must exist in the hologram.</li>
     *   <li>Immediately following {@code @} sets isAllPages.</li>
     *   <li>Nothing following → default page.</li>
     *   <li>More than one trailing character → parse failure (null).</li>
     * </ol>
     *
     * @param raw       The raw argument string (e.g. {@code "2a some text"}).
     * @param entry     The hologram entry (used to validate page keys).
     * @param needsText Whether the caller requires the text portion; the caller checks it.
     * @return A {@link ParsedLineRef}, or null on parse failure.
     */
    private static ParsedLineRef parseLineRef(String raw, HologramEntry entry, boolean needsText) {
        // Only the first space separates the address from the text, and the text keeps any further
        // spaces. "2a  hi" yields address "2a" and text " hi". An input with no space yields empty
        // text.
        if (raw == null || raw.isBlank()) return null;
        raw = raw.trim();

        // Split off the text portion (everything after the first space)
        int spaceIdx = raw.indexOf(' ');
        String addr = spaceIdx >= 0 ? raw.substring(0, spaceIdx) : raw;
        String text = spaceIdx >= 0 ? raw.substring(spaceIdx + 1) : "";

        // Parse leading digits
        if (addr.isEmpty() || !Character.isDigit(addr.charAt(0))) return null;
        int numEnd = 0;
        while (numEnd < addr.length() && Character.isDigit(addr.charAt(numEnd))) numEnd++;
        int index;
        // A digit run too long for an int, such as "99999999999", throws NumberFormatException and
        // is reported as a parse failure.
        try { index = Integer.parseInt(addr.substring(0, numEnd)); }
        catch (NumberFormatException ignored) { return null; }

        // Whatever follows the digits is the suffix. "12a" splits into index 12 and suffix "a",
        // and "3@" splits into index 3 and suffix "@".
        String suffix = addr.substring(numEnd);

        // Suffix must be empty, "@", or a single existing page key.
        if (suffix.length() > 1) return null;
        if (suffix.isEmpty() || suffix.equals("default")) return new ParsedLineRef("default", false, index, text);
        if (suffix.equals("@")) return new ParsedLineRef(null, true, index, text);
        // Single character → must be an existing page key
        // Keys are matched case-sensitively, so "2A" fails when only page "a" exists.
        if (!entry.pages.containsKey(suffix)) return null;
        return new ParsedLineRef(suffix, false, index, text);
    }

    // ------------------------------------------------------------------
    // Respawn helper
    // ------------------------------------------------------------------

    private static void respawn(CommandSourceStack src, String name, HologramEntry entry,
                                 HolderLookup.Provider registryAccess) {
        // All levels are despawned first so a hologram that moved between dimensions leaves
        // nothing behind. It is then spawned only into the first loaded level whose identifier
        // equals entry.world. If no loaded level matches, the hologram ends up despawned
        // everywhere and nothing is spawned.
        for (ServerLevel level : src.getServer().getAllLevels()) HologramManager.despawnHologram(level, name);
        for (ServerLevel level : src.getServer().getAllLevels()) {
            if (level.dimension().identifier().toString().equals(entry.world)) {
                HologramManager.spawnHologram(level, name, entry, registryAccess);
                break;
            }
        }
    }

    // ------------------------------------------------------------------
    // Suggestion providers
    // ------------------------------------------------------------------

    private static CompletableFuture<Suggestions> suggestNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggests every configured hologram name. Brigadier's suggest helper filters the names
        // against what has been typed so far.
        return SharedSuggestionProvider.suggest(HologramConfig.getHolograms().keySet(), b);
    }

    /** Suggests all existing page keys for the hologram named by the holo_name argument. */
    private static CompletableFuture<Suggestions> suggestPageKeys(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // The holo_name argument is already parsed by the time this runs, because this node sits
        // below it in the tree. An unknown name yields an empty suggestion list rather than an
        // error.
        String holoName = StringArgumentType.getString(ctx, "holo_name");
        HologramEntry entry = HologramConfig.getHologram(holoName);
        if (entry == null) return b.buildFuture();
        return SharedSuggestionProvider.suggest(entry.getPageKeys(), b);
    }

    /** Suggests "off" plus all existing page keys for freeze. */
    private static CompletableFuture<Suggestions> suggestFreezeTargets(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        String holoName = StringArgumentType.getString(ctx, "holo_name");
        HologramEntry entry = HologramConfig.getHologram(holoName);
        List<String> opts = new ArrayList<>();
        opts.add("off");
        if (entry != null) opts.addAll(entry.getPageKeys());
        return SharedSuggestionProvider.suggest(opts, b);
    }

    // ------------------------------------------------------------------
    // Messaging helpers
    // ------------------------------------------------------------------

    private static void send(CommandSourceStack src, String raw) {
        // Always reports as success, whatever colour the text starts with. Replies are formatted
        // without registry access, and the false flag means they are not broadcast to other
        // operators.
        Component comp = MessageFormatter.parseSingleLine(raw, null, false);
        src.sendSuccess(() -> comp, false);
    }

    private static int sendMsg(CommandSourceStack src, String raw) {
        Component comp = MessageFormatter.parseSingleLine(raw, null, false);
        // Failure is inferred only from the text's leading colour code. A message starting with
        // "&c" or "&4" is sent as a failure and makes the command return 0, while anything else
        // returns 1. Templates from HologramConfig take part in this only through how their text
        // begins.
        if (raw.startsWith("&c") || raw.startsWith("&4")) {
            src.sendFailure(comp);
            return 0;
        }
        src.sendSuccess(() -> comp, false);
        return 1;
    }

    /**
     * Coordinates in info are shown to two decimal places, for example 1.5 as "1.50". This uses
     * the JVM default locale's decimal separator.
     */
    private static String fmt(double d) {
        return String.format("%.2f", d);
    }

    /**
     * Reflectively checks permission via {@code me.lucko.fabric.api.permissions.v0.Permissions}.
     * Returns {@code true} if the call succeeds and the player has the node,
     * or if the check class is unavailable and the player meets the fallback op level.
     * Console (non-ServerPlayer source) always passes.
     */
    private static boolean checkPerm(CommandSourceStack src, String node, int fallbackOpLevel) {
        // A source with no player, such as the console or a command block, passes every node
        // without any lookup.
        ServerPlayer player = src.getPlayer();
        if (player == null) return true; // console always allowed
        try {
            // The class and method are looked up on every call, so the permissions API only has to
            // be present at runtime. Any exception falls through to the operator-level check
            // below. That includes a missing class or method, a failed invoke, or a null result
            // failing to unbox.
            Class<?> permClass = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Method checkMethod = permClass.getMethod("check", CommandSourceStack.class, String.class, int.class);
            return (Boolean) checkMethod.invoke(null, src, node, fallbackOpLevel);
        } catch (Exception e) {
            // Permissions check unavailable or failed — fall back to op-level check
            return player.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(fallbackOpLevel)));
        }
    }
}
