/*
 * Registers the /holoscore command tree and implements its handlers. The handlers create, edit,
 * move, list, page and remove text holograms whose settings are stored as ScoreboardEntry objects
 * in ScoreboardConfig. Most editing handlers follow the same order: look the entry up by name,
 * change it, store it back with ScoreboardConfig.put, then call respawn. respawn clears the old
 * display from every level and spawns a fresh one in the level named by entry.world. Extra pages
 * point at a root entry through linkedScoreboard and start at pageOffset, the number of rows the
 * root and its pages already show. Replies go through sendMsg, which turns text starting with a
 * red colour code into a failure that returns 0; any other text is a success that returns 1.
 */
package me.andy.hologrammod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import me.andy.hologrammod.config.MessagesConfig;
import me.andy.hologrammod.config.ScoreboardConfig;
import me.andy.hologrammod.config.ScoreboardEntry;
import me.andy.hologrammod.logic.ScoreboardManager;
import me.andy.hologrammod.util.MessageFormatter;

import net.minecraft.commands.CommandSourceStack;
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
import net.minecraft.world.scores.Scoreboard;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Manual Brigadier command tree for /holoscore.
 *
 * Supports scoreboard-objective, economy (ecobal) and votes holograms.
 * Supports multi-page (chained multiline) layouts via linkedScoreboard / pageOffset.
 *
 * Permissions:
 *   hologrammod.score.command   – access to /holoscore
 *   hologrammod.score.create    – /holoscore create
 *   hologrammod.score.remove    – /holoscore remove
 *   hologrammod.score.reload    – /holoscore reload
 *   hologrammod.score.list      – /holoscore list
 *   hologrammod.score.edit      – all sub-settings
 */
public class ScoreboardCommand {

    /**
     * Permission nodes passed to checkPerm, each with operator level 2 as the fallback; the root
     * node is checked before any branch node, so a player needs both.
     */
    private static final String PERM_COMMAND = "hologrammod.score.command";
    private static final String PERM_CREATE = "hologrammod.score.create";
    private static final String PERM_REMOVE = "hologrammod.score.remove";
    private static final String PERM_RELOAD = "hologrammod.score.reload";
    private static final String PERM_LIST = "hologrammod.score.list";
    private static final String PERM_EDIT = "hologrammod.score.edit";

    /**
     * Prefixes of objectives that are hidden from the objective tab-completion list.
     */
    private static final List<String> HIDDEN_PREFIXES = List.of("ru_", "skyblock.");

    /**
     * All members are static; the class is only used through register and the handlers it wires
     * up.
     */
    private ScoreboardCommand() {
    }

    /**
     * Builds the whole tree in one dispatcher.register call; registryAccess is accepted but not
     * read here, since cmdInfo takes registry access from the command source instead.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                HolderLookup.Provider registryAccess) {

        // Brigadier tries a matching literal child before argument children, so create, remove,
        // reload and list win over the holo_name branch, and a hologram named like one of them
        // cannot reach the per-hologram settings. Numeric arguments are range-checked by their
        // argument types before any handler runs: scale 0.01–10, brightness 0–15, opacity 0–255,
        // line width 1–1000, view range 1–512, update interval at least 0.5 s.
        dispatcher.register(
                literal("holoscore")
                        .requires(s -> checkPerm(s, PERM_COMMAND, 2))

                        // ══════════════════════════════════════════════
                        //  CREATE
                        // ══════════════════════════════════════════════
                        .then(literal("create")
                                .requires(s -> checkPerm(s, PERM_CREATE, 2))

                                // /holoscore create <name> scoreboard <objective>
                                .then(argument("name", StringArgumentType.word())
                                        .then(literal("scoreboard")
                                                .then(argument("objective", StringArgumentType.word())
                                                        .suggests((ctx, b) -> suggestObjectives(ctx, b))
                                                        .executes(ScoreboardCommand::cmdCreateScoreboard)))

                                        // /holoscore create <name> ecobal [label]
                                        .then(literal("ecobal")
                                                .executes(ctx -> cmdCreateEcobal(ctx, "Top Balances"))
                                                .then(argument("label", StringArgumentType.greedyString())
                                                        .executes(ctx -> cmdCreateEcobal(ctx, StringArgumentType.getString(ctx, "label")))))

                                        // /holoscore create <name> votes <objective> [votesHolder]
                                        .then(literal("votes")
                                                .then(argument("objective", StringArgumentType.word())
                                                        .suggests((ctx, b) -> suggestObjectives(ctx, b))
                                                        .executes(ctx -> cmdCreateVotes(ctx, "Example Server"))
                                                        .then(argument("votesHolder", StringArgumentType.greedyString())
                                                                .executes(ctx -> cmdCreateVotes(ctx, StringArgumentType.getString(ctx, "votesHolder")))))))
                        )

                        // ══════════════════════════════════════════════
                        //  REMOVE / RELOAD / LIST
                        // ══════════════════════════════════════════════
                        .then(literal("remove")
                                .requires(s -> checkPerm(s, PERM_REMOVE, 2))
                                .then(argument("name", StringArgumentType.word())
                                        .suggests((ctx, b) -> suggestNames(ctx, b))
                                        .executes(ScoreboardCommand::cmdRemove)))

                        .then(literal("reload")
                                .requires(s -> checkPerm(s, PERM_RELOAD, 2))
                                .executes(ScoreboardCommand::cmdReload))

                        .then(literal("list")
                                .requires(s -> checkPerm(s, PERM_LIST, 2))
                                .executes(ScoreboardCommand::cmdList))

                        // ══════════════════════════════════════════════
                        //  PER-HOLOGRAM SETTINGS  (/holoscore <name> ...)
                        // ══════════════════════════════════════════════
                        .then(argument("holo_name", StringArgumentType.word())
                                .requires(s -> checkPerm(s, PERM_EDIT, 2))
                                .suggests((ctx, b) -> suggestNames(ctx, b))

                                .then(literal("inforaw")
                                        .executes(ScoreboardCommand::cmdInfoRaw))
                                .then(literal("info")
                                        .executes(ScoreboardCommand::cmdInfo))

                                // /holoscore <name> newpage
                                // Appends another N entries to the displayed list (multiline paging).
                                .then(literal("newpage")
                                        .executes(ScoreboardCommand::cmdNewPage))

                                .then(literal("move")
                                        .executes(ScoreboardCommand::cmdMove))
                                .then(literal("moveto")
                                        .then(argument("x", DoubleArgumentType.doubleArg())
                                                .then(argument("y", DoubleArgumentType.doubleArg())
                                                        .then(argument("z", DoubleArgumentType.doubleArg())
                                                                .executes(ScoreboardCommand::cmdMoveTo)))))
                                .then(literal("tp")
                                        .executes(ScoreboardCommand::cmdTp))

                                .then(literal("scale")
                                        .then(argument("value", FloatArgumentType.floatArg(0.01f, 10.0f))
                                                .executes(ctx -> cmdSetting(ctx, "scale", e ->
                                                        e.scale = FloatArgumentType.getFloat(ctx, "value")))))

                                .then(literal("billboard")
                                        .then(argument("mode", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                        List.of("CENTER", "FIXED", "HORIZONTAL", "VERTICAL"), b))
                                                .executes(ctx -> cmdSetting(ctx, "billboard", e ->
                                                        e.billboard = StringArgumentType.getString(ctx, "mode").toUpperCase()))))

                                .then(literal("brightness")
                                        .then(argument("value", IntegerArgumentType.integer(0, 15))
                                                .executes(ctx -> cmdSetting(ctx, "brightness", e ->
                                                        e.brightness = IntegerArgumentType.getInteger(ctx, "value")))))

                                .then(literal("seethrough")
                                        .then(argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> cmdSetting(ctx, "see_through", e ->
                                                        e.seeThrough = BoolArgumentType.getBool(ctx, "value")))))

                                .then(literal("shadow")
                                        .then(argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> cmdSetting(ctx, "shadow", e ->
                                                        e.shadow = BoolArgumentType.getBool(ctx, "value")))))

                                .then(literal("linewidth")
                                        .then(argument("value", IntegerArgumentType.integer(1, 1000))
                                                .executes(ctx -> cmdSetting(ctx, "line_width", e ->
                                                        e.lineWidth = IntegerArgumentType.getInteger(ctx, "value")))))

                                // /holoscore <name> opacity <0-255>
                                .then(literal("opacity")
                                        .then(argument("value", IntegerArgumentType.integer(0, 255))
                                                .executes(ctx -> cmdSetting(ctx, "opacity", e ->
                                                        e.opacity = IntegerArgumentType.getInteger(ctx, "value")))))

                                // /holoscore <name> background <argb-int>
                                .then(literal("background")
                                        .then(argument("argb", IntegerArgumentType.integer())
                                                .executes(ctx -> cmdSetting(ctx, "bg_color", e ->
                                                        e.bgColor = IntegerArgumentType.getInteger(ctx, "argb")))))

                                // /holoscore <name> viewrange <blocks>
                                .then(literal("viewrange")
                                        .then(argument("blocks", FloatArgumentType.floatArg(1, 512))
                                                .executes(ctx -> cmdSetting(ctx, "view_range", e ->
                                                        e.viewRangeBlocks = FloatArgumentType.getFloat(ctx, "blocks")))))

                                // /holoscore <name> updatemode <scoreboard|timed>
                                .then(literal("updatemode")
                                        .then(argument("mode", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                        List.of("scoreboard", "timed"), b))
                                                .executes(ctx -> cmdSetting(ctx, "update_mode", e ->
                                                        e.updateMode = StringArgumentType.getString(ctx, "mode").toLowerCase()))))

                                // /holoscore <name> updateinterval <seconds>
                                .then(literal("updateinterval")
                                        .then(argument("seconds", DoubleArgumentType.doubleArg(0.5))
                                                .executes(ctx -> cmdSetting(ctx, "update_interval", e ->
                                                        e.updateIntervalMs = Math.max(500L,
                                                                Math.round(DoubleArgumentType.getDouble(ctx, "seconds") * 1000.0))))))

                                // /holoscore <name> votesholder <holder>
                                .then(literal("votesholder")
                                        .then(argument("holder", StringArgumentType.greedyString())
                                                .executes(ctx -> cmdSetting(ctx, "votes_holder", e ->
                                                        e.votesHolder = StringArgumentType.getString(ctx, "holder")))))

                                // /holoscore <name> voteinterval <n>
                                .then(literal("voteinterval")
                                        .then(argument("interval", IntegerArgumentType.integer(1))
                                                .executes(ctx -> cmdSetting(ctx, "vote_goal_interval", e ->
                                                        e.voteGoalInterval = IntegerArgumentType.getInteger(ctx, "interval")))))

                                .then(literal("addline")
                                        .then(argument("text", StringArgumentType.greedyString())
                                                .executes(ScoreboardCommand::cmdAddLine)))
                                .then(literal("setline")
                                        .then(argument("index_text", StringArgumentType.greedyString())
                                                .executes(ScoreboardCommand::cmdSetLine)))
                                .then(literal("removeline")
                                        .then(argument("index", IntegerArgumentType.integer(1))
                                                .executes(ScoreboardCommand::cmdRemoveLine)))
                        )
        );
    }

    // ── Create handlers ───────────────────────────────────────────────────────

    private static int cmdCreateScoreboard(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        String objective = StringArgumentType.getString(ctx, "objective");
        CommandSourceStack src = ctx.getSource();

        // The duplicate-name check runs before the objective lookup, and nothing is stored when
        // either check fails.
        if (ScoreboardConfig.exists(name))
            return sendMsg(src, MessagesConfig.getMessage("score_already_exists", "%name%", name));

        // The objective must already exist on the server scoreboard at creation time; later
        // removal of the objective is not checked here.
        if (src.getServer().getScoreboard().getObjective(objective) == null)
            return sendMsg(src, MessagesConfig.getMessage("score_bad_objective", "%objective%", objective));

        // buildEntry supplies world and position from the command source; the type-specific fields
        // are filled in before the default lines are applied.
        ScoreboardEntry entry = buildEntry(src, "scoreboard");
        entry.scoreboardName = objective;
        entry.applyDefaultLines("scoreboard");
        // The entry is stored before respawn so the config and the spawned display describe the
        // same state.
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);

        return sendMsg(src, MessagesConfig.getMessage("score_created", "%name%", name, "%objective%", objective));
    }

    /**
     * Economy holograms have no objective, so the free-text label (default "Top Balances" when
     * omitted) is stored in scoreboardName instead and no scoreboard lookup is made.
     */
    private static int cmdCreateEcobal(CommandContext<CommandSourceStack> ctx, String label) {
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();

        if (ScoreboardConfig.exists(name))
            return sendMsg(src, MessagesConfig.getMessage("score_already_exists", "%name%", name));

        ScoreboardEntry entry = buildEntry(src, "ecobal");
        entry.scoreboardName = label;
        entry.applyDefaultLines("ecobal");
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);

        // The reply uses the same type:name form as cmdList, for example "ecobal:Top Balances".
        return sendMsg(src, MessagesConfig.getMessage("score_created", "%name%", name, "%objective%", "ecobal:" + label));
    }

    /**
     * votesHolder comes from a greedy argument, so it may contain spaces; register passes a fixed
     * default when the argument is omitted.
     */
    private static int cmdCreateVotes(CommandContext<CommandSourceStack> ctx, String votesHolder) {
        String name = StringArgumentType.getString(ctx, "name");
        String objective = StringArgumentType.getString(ctx, "objective");
        CommandSourceStack src = ctx.getSource();

        if (ScoreboardConfig.exists(name))
            return sendMsg(src, MessagesConfig.getMessage("score_already_exists", "%name%", name));

        // Same objective-existence rule as scoreboard holograms, because the votes source also
        // reads a scoreboard objective.
        if (src.getServer().getScoreboard().getObjective(objective) == null)
            return sendMsg(src, MessagesConfig.getMessage("score_bad_objective", "%objective%", objective));

        ScoreboardEntry entry = buildEntry(src, "votes");
        entry.scoreboardName = objective;
        // The holder is set before applyDefaultLines so the entry is complete when the defaults
        // are applied.
        entry.votesHolder = votesHolder;
        entry.applyDefaultLines("votes");
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);

        return sendMsg(src, MessagesConfig.getMessage("score_created", "%name%", name, "%objective%", objective));
    }

    // ── Info ──────────────────────────────────────────────────────────────────

    private static int cmdInfo(CommandContext<CommandSourceStack> ctx) {
        // Prints the stored settings of one hologram as formatted chat lines, then its text lines
        // rendered with colour codes applied.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry e = ScoreboardConfig.getEntry(name);
        if (e == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));

        send(src, "&#55FFFFScore Hologram: &e" + name);
        send(src, "  &7Source:     &f" + e.sourceType);
        send(src, "  &7Objective:  &f" + e.scoreboardName);
        // Holder and goal interval are shown only for votes holograms, where they are set on
        // creation.
        if ("votes".equalsIgnoreCase(e.sourceType)) {
            send(src, "  &7Votes Holder:   &f" + e.votesHolder);
            send(src, "  &7Goal Interval:  &f" + e.voteGoalInterval);
        }
        // In this class only cmdNewPage sets linkedScoreboard, so this row appears for extra
        // pages.
        if (e.linkedScoreboard != null) {
            send(src, "  &7Linked to: &f" + e.linkedScoreboard + " &7(offset &f" + e.pageOffset + "&7)");
        }
        send(src, "  &7World:      &f" + e.world);
        send(src, "  &7Position:   &f" + fmt(e.x) + ", " + fmt(e.y) + ", " + fmt(e.z));
        send(src, "  &7Scale:      &f" + e.scale);
        send(src, "  &7Billboard:  &f" + e.billboard);
        send(src, "  &7Brightness: &f" + e.brightness);
        send(src, "  &7See-Through:&f" + e.seeThrough);
        send(src, "  &7Shadow:     &f" + e.shadow);
        send(src, "  &7Line Width: &f" + e.lineWidth);
        send(src, "  &7Opacity:    &f" + e.opacity);
        // Integer.toHexString prints the two's-complement bits, so a negative ARGB value such as
        // -1 shows as 0xffffffff rather than with a minus sign.
        send(src, "  &7Background: &f0x" + Integer.toHexString(e.bgColor));
        send(src, "  &7View Range: &f" + e.viewRangeBlocks + " blocks");
        // The interval is shown only in timed mode; for example 1250 ms divided by 1000.0 prints
        // as 1.25s.
        send(src, "  &7Update:     &f" + e.updateMode
                + (e.updateMode.equals("timed") ? " (" + (e.updateIntervalMs / 1000.0) + "s)" : ""));
        send(src, "  &7Lines (" + e.lines.size() + "):");

        // The line text is parsed with registry access here, unlike the header rows, which pass
        // null.
        HolderLookup.Provider reg = src.registryAccess();
        for (int i = 0; i < e.lines.size(); i++) {
            String labelRaw = "    &8[&e" + (i + 1) + "&8] &f";
            MutableComponent label = MessageFormatter.parseSingleLine(labelRaw, reg, false);
            Component content = MessageFormatter.parseSingleLine(e.lines.get(i), reg, false);
            // sendSuccess takes a supplier, so label and content are combined only when the
            // message is built.
            src.sendSuccess(() -> label.append(content), false);
        }
        return 1;
    }

    /**
     * /holoscore <name> inforaw
     * Shows each line as a single line with: [index] raw_content  (click to re-edit with setline)
     */
    private static int cmdInfoRaw(CommandContext<CommandSourceStack> ctx) {
        // Unlike cmdInfo, the stored line text is shown without formatting, so colour codes stay
        // visible and can be copied.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry e = ScoreboardConfig.getEntry(name);
        if (e == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));

        // Header line
        send(src, "&#55FFFF[HoloScore] &fRaw lines for '&e" + name + "&f' &8[" + e.sourceType + "]");

        // An empty list gets a placeholder row and stops here, since the loop below would print
        // nothing.
        if (e.lines.isEmpty()) {
            send(src, "  &8(no lines)");
            return 1;
        }

        for (int i = 0; i < e.lines.size(); i++) {
            final int lineNum = i + 1;
            final String rawLine = e.lines.get(i);
            final String suggestCmd = "/holoscore " + name + " setline " + lineNum + " " + rawLine;

            // Build:  [N] raw_line   <click anywhere>
            MutableComponent label =
                    MessageFormatter.parseSingleLine("  &8[&e" + lineNum + "&8] &f", null, false);
            // Component.literal keeps the raw string as plain text, so its codes are displayed
            // rather than interpreted.
            MutableComponent content = Component.literal(rawLine);
            Component hint =
                    MessageFormatter.parseSingleLine(" &8&o(click to edit)", null, false);

            MutableComponent full = label.append(content).append(hint);
            // The click event is set on the outer component, which the appended content and hint
            // inherit, so clicking anywhere on the row works.
            full.setStyle(full.getStyle().withClickEvent(
                    new ClickEvent.SuggestCommand(suggestCmd)));

            src.sendSuccess(() -> full, false);
        }

        return 1;
    }

    // ── Teleport to hologram ──────────────────────────────────────────────────

    private static int cmdTp(CommandContext<CommandSourceStack> ctx) {
        // Teleports the executing player to the stored world and coordinates of a hologram.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry e = ScoreboardConfig.getEntry(name);
        if (e == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));

        try {
            // Throws when the source is not a player, such as the console; the catch below turns
            // that into a failure reply.
            ServerPlayer player = src.getPlayerOrException();
            // findLevel returns null when the named world is not loaded, so the player is not
            // moved.
            ServerLevel target = ScoreboardManager.findLevel(src.getServer(), e.world);
            if (target == null)
                return sendMsg(src, "&cWorld '&e" + e.world + "&c' is not loaded.");

            // An empty relative-flag set makes x, y and z absolute, and passing the player's own
            // yaw and pitch keeps the view direction.
            player.teleportTo(target, e.x, e.y, e.z,
                    Set.of(),
                    player.getYRot(), player.getXRot(),
                    false);
            return sendMsg(src, "&aTeleported to score hologram '&e" + name + "&a'.");
        } catch (Exception ex) {
            // The reply starts with &c, so sendMsg reports it as a failure and returns 0.
            return sendMsg(src, "&cCould not teleport: " + ex.getMessage());
        }
    }

    // ── Newpage (multiline paging) ────────────────────────────────────────────

    /**
     * /holoscore <name> newpage
     *
     * Creates a new page that is linked to the root hologram of <name>'s chain.
     * The new hologram is placed at the command source position and shows the
     * NEXT scoreboard rows.
     *
     * The offset equals the total number of player rows already covered by
     * the root hologram and all pages linked to it.
     */
    private static int cmdNewPage(CommandContext<CommandSourceStack> ctx) {
        // The name may be the root or any existing page; both lead to the same root below.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();

        // Only the named entry is checked here; the root found from it is checked again before its
        // settings are copied.
        ScoreboardEntry rootEntry = ScoreboardConfig.getEntry(name);
        if (rootEntry == null)
            return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));

        // Walk the chain to find the root hologram name and total row offset
        String rootName = resolveRootName(name);
        // Counts rows of the root and every entry linked to it. For example, with a root and one
        // page of 10 rows each, the new page starts after 20 rows.
        int totalOffset = computeChainOffset(rootName);

        // Generate a unique hologram name for this page
        String pageName = generatePageName(rootName);

        // Build the new page entry with the root's source type
        String srcType = resolveSourceType(rootName);
        // The page takes the root's source type, or scoreboard if the root entry is missing, and
        // gets the source's current position.
        ScoreboardEntry pageEntry = buildEntry(src, srcType);
        // Copy appearance settings from the root hologram entry
        ScoreboardEntry root = ScoreboardConfig.getEntry(rootName);
        // Only appearance and update settings are copied; lines come from applyDefaultLines for
        // the same type.
        if (root != null) copyAppearance(root, pageEntry);

        // The root's objective or label is reused so the page reads the same source, just further
        // down.
        pageEntry.scoreboardName = resolveScoreboardName(rootName);
        // These defaults apply only when the root entry is missing.
        pageEntry.votesHolder = root != null ? root.votesHolder : "Example Server";
        pageEntry.voteGoalInterval = root != null ? root.voteGoalInterval : 100;
        // Each page links straight to the root, never to another page. computeChainOffset counts
        // only entries whose linkedScoreboard equals the root, so this keeps every page counted.
        pageEntry.linkedScoreboard = rootName;
        // Set after linking and before the defaults are applied, so the page is complete when
        // applyDefaultLines runs.
        pageEntry.pageOffset = totalOffset;
        pageEntry.applyDefaultLines(srcType);

        ScoreboardConfig.put(pageName, pageEntry);
        respawn(src, pageName, pageEntry);

        // The offset is shown one-based. For example, offset 20 is reported as 21, the first row
        // this page displays.
        return sendMsg(src,
                MessagesConfig.getMessage("score_page_created",
                        "%name%", pageName,
                        "%root%", rootName,
                        "%offset%", String.valueOf(totalOffset + 1)));
    }

    // ── Remove / Reload / List ────────────────────────────────────────────────

    private static int cmdRemove(CommandContext<CommandSourceStack> ctx) {
        // Removes the named hologram from the config and from the world; pages linked to it are
        // left as they are.
        String name = StringArgumentType.getString(ctx, "name");
        CommandSourceStack src = ctx.getSource();
        if (!ScoreboardConfig.exists(name))
            return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        // Despawning runs in every level because the stored world alone may not match where a
        // display currently exists.
        for (ServerLevel level : src.getServer().getAllLevels())
            ScoreboardManager.despawnHologram(level, name);
        // The config entry is dropped only after the displays are cleared.
        ScoreboardConfig.remove(name);
        return sendMsg(src, MessagesConfig.getMessage("score_removed", "%name%", name));
    }

    /**
     * All reloading is delegated to ScoreboardManager; only the success message is sent here.
     */
    private static int cmdReload(CommandContext<CommandSourceStack> ctx) {
        ScoreboardManager.reload(ctx.getSource().getServer());
        return sendMsg(ctx.getSource(), MessagesConfig.getMessage("score_reload_success"));
    }

    /**
     * Prints a count header, then one row per stored hologram, or an empty-list message when none
     * exist.
     */
    private static int cmdList(CommandContext<CommandSourceStack> ctx) {
        Map<String, ScoreboardEntry> all = ScoreboardConfig.getEntries();
        send(ctx.getSource(), MessagesConfig.getMessage("score_list_header", "%count%", String.valueOf(all.size())));
        if (all.isEmpty()) {
            send(ctx.getSource(), MessagesConfig.getMessage("score_list_empty"));
        } else {
            // Rows appear in whatever order the map returned by getEntries iterates.
            for (Map.Entry<String, ScoreboardEntry> e : all.entrySet()) {
                ScoreboardEntry en = e.getValue();
                send(ctx.getSource(), MessagesConfig.getMessage("score_list_entry",
                        "%name%", e.getKey(),
                        "%objective%", en.sourceType + ":" + en.scoreboardName,
                        "%world%", en.world,
                        "%x%", fmt(en.x), "%y%", fmt(en.y), "%z%", fmt(en.z)));
            }
        }
        return 1;
    }

    // ── Position ──────────────────────────────────────────────────────────────

    private static int cmdMove(CommandContext<CommandSourceStack> ctx) {
        // Moves the hologram to the executing source, taking both its world and its exact
        // position.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        Vec3 pos = src.getPosition();
        // The dimension identifier is stored as a string, the same form findLevel later resolves
        // in respawn.
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x;
        entry.y = pos.y;
        entry.z = pos.z;
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, MessagesConfig.getMessage("score_setting_updated", "%setting%", "position", "%name%", name));
    }

    /**
     * Only the coordinates change; entry.world stays as stored, so the hologram is respawned at
     * these coordinates in its current world.
     */
    private static int cmdMoveTo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        // Coordinates are absolute numbers from double arguments, with no relative (~) notation.
        entry.x = DoubleArgumentType.getDouble(ctx, "x");
        entry.y = DoubleArgumentType.getDouble(ctx, "y");
        entry.z = DoubleArgumentType.getDouble(ctx, "z");
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, MessagesConfig.getMessage("score_setting_updated", "%setting%", "position", "%name%", name));
    }

    // ── Lines ─────────────────────────────────────────────────────────────────

    private static int cmdAddLine(CommandContext<CommandSourceStack> ctx) {
        // The greedy argument lets the text contain spaces; the line is appended after the
        // existing ones.
        String name = StringArgumentType.getString(ctx, "holo_name");
        String text = StringArgumentType.getString(ctx, "text");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        entry.lines.add(text);
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, "&aLine added to score hologram '&e" + name + "&a'.");
    }

    private static int cmdSetLine(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        // The index and the text come in one greedy argument, which is split on its first space
        // below.
        String raw = StringArgumentType.getString(ctx, "index_text").trim();
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        // Splitting with limit 2 keeps the remaining spaces in the text. For example, "3 Hello
        // there" gives index "3" and text "Hello there".
        String[] parts = raw.split(" ", 2);
        // Input with no space, such as "3", has no text part and is rejected with a usage message.
        if (parts.length < 2) {
            src.sendFailure(Component.literal("Usage: /holoscore " + name + " setline <index> <text>"));
            return 0;
        }
        int index;
        try {
            // The user types a one-based index, so 1 becomes list index 0.
            index = Integer.parseInt(parts[0]) - 1;
        } catch (NumberFormatException ex) {
            src.sendFailure(Component.literal("Index must be an integer."));
            return 0;
        }
        if (index < 0 || index >= entry.lines.size())
            return sendMsg(src, "&cLine &e" + (index + 1) + "&c does not exist on '&e" + name + "&c'.");
        entry.lines.set(index, parts[1]);
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, "&aLine &e" + (index + 1) + "&a updated on '&e" + name + "&a'.");
    }

    private static int cmdRemoveLine(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "holo_name");
        // IntegerArgumentType.integer(1) already guarantees index is at least 0 here, so only the
        // upper bound can fail.
        int index = IntegerArgumentType.getInteger(ctx, "index") - 1;
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        if (index < 0 || index >= entry.lines.size())
            return sendMsg(src, "&cLine &e" + (index + 1) + "&c does not exist on '&e" + name + "&c'.");
        // Removing shifts later lines up by one, so their numbers drop by one.
        entry.lines.remove(index);
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, "&aLine &e" + (index + 1) + "&a removed from '&e" + name + "&a'.");
    }

    // ── Generic setting ───────────────────────────────────────────────────────

    private static int cmdSetting(CommandContext<CommandSourceStack> ctx,
                                  String settingName,
                                  Consumer<ScoreboardEntry> mutator) {
        // Shared path for every single-field setting: the caller's lambda performs the change, and
        // settingName only labels the reply.
        String name = StringArgumentType.getString(ctx, "holo_name");
        CommandSourceStack src = ctx.getSource();
        ScoreboardEntry entry = ScoreboardConfig.getEntry(name);
        if (entry == null) return sendMsg(src, MessagesConfig.getMessage("score_not_found", "%name%", name));
        // The mutator reads its value from the same context; the argument type has already
        // enforced its range.
        mutator.accept(entry);
        ScoreboardConfig.put(name, entry);
        respawn(src, name, entry);
        return sendMsg(src, MessagesConfig.getMessage("score_setting_updated", "%setting%", settingName, "%name%", name));
    }

    // ── Chain helpers ─────────────────────────────────────────────────────────

    /**
     * Walk the linkedScoreboard chain to the root hologram name.
     */
    private static String resolveRootName(String startName) {
        // Follows linkedScoreboard links until an entry has none or no entry exists. For example,
        // c→b→a returns a, and an unknown start name is returned unchanged.
        String current = startName;
        // The 100-step limit stops a cyclic chain of links from looping forever; the name reached
        // at that point is returned.
        for (int guard = 0; guard < 100; guard++) {
            ScoreboardEntry e = ScoreboardConfig.getEntry(current);
            if (e == null || e.linkedScoreboard == null) return current;
            current = e.linkedScoreboard;
        }
        return current;
    }

    /**
     * Resolve the scoreboardName of the root hologram in the chain.
     */
    private static String resolveScoreboardName(String rootName) {
        // Falls back to an empty name when the root entry is missing.
        ScoreboardEntry root = ScoreboardConfig.getEntry(rootName);
        return root != null ? root.scoreboardName : "";
    }

    /**
     * Resolve the sourceType of the root hologram in the chain.
     */
    private static String resolveSourceType(String rootName) {
        // Falls back to scoreboard when the root entry is missing, matching the most common create
        // path.
        ScoreboardEntry root = ScoreboardConfig.getEntry(rootName);
        return root != null ? root.sourceType : "scoreboard";
    }

    /**
     * Compute the total number of player rows covered by the chain rooted
     * at rootName (rootName itself + all hologram entries linked to it).
     */
    private static int computeChainOffset(String rootName) {
        // Checks only direct links to the root, which matches cmdNewPage always linking new pages
        // to the root.
        int total = 0;
        for (Map.Entry<String, ScoreboardEntry> e : ScoreboardConfig.getEntries().entrySet()) {
            ScoreboardEntry entry = e.getValue();
            // The root counts through its key; pages count through their link field.
            boolean inChain = e.getKey().equals(rootName)
                    || rootName.equals(entry.linkedScoreboard);
            if (inChain) {
                // Each entry adds whatever playerRowCount reports for its own settings.
                total += entry.playerRowCount();
            }
        }
        return total;
    }

    /**
     * Generate a unique hologram name for a new page, e.g. "my_score_p2".
     */
    private static String generatePageName(String rootName) {
        // Numbering starts at 2 because the root counts as the first page. For example, with
        // top_p2 taken, the result is top_p3.
        for (int i = 2; i <= 100; i++) {
            String candidate = rootName + "_p" + i;
            if (!ScoreboardConfig.exists(candidate)) return candidate;
        }
        // Fallback: timestamp
        return rootName + "_p" + System.currentTimeMillis();
    }

    /**
     * Build a minimal ScoreboardEntry at the command source position with the given type.
     */
    private static ScoreboardEntry buildEntry(CommandSourceStack src, String sourceType) {
        // Only world, position and sourceType are set here; every other field keeps the
        // ScoreboardEntry default until the caller changes it.
        ScoreboardEntry entry = new ScoreboardEntry();
        Vec3 pos = src.getPosition();
        entry.world = src.getLevel().dimension().identifier().toString();
        entry.x = pos.x;
        entry.y = pos.y;
        entry.z = pos.z;
        entry.sourceType = sourceType;
        return entry;
    }

    /**
     * Copy visual/appearance settings from one entry to another.
     */
    private static void copyAppearance(ScoreboardEntry from, ScoreboardEntry to) {
        // Lines, position, source fields and paging fields are not copied; the caller sets those
        // separately.
        to.billboard = from.billboard;
        to.scale = from.scale;
        to.brightness = from.brightness;
        to.seeThrough = from.seeThrough;
        to.shadow = from.shadow;
        to.lineWidth = from.lineWidth;
        to.opacity = from.opacity;
        to.bgColor = from.bgColor;
        to.viewRangeBlocks = from.viewRangeBlocks;
        to.updateMode = from.updateMode;
        to.updateIntervalMs = from.updateIntervalMs;
    }

    // ── Respawn helper ────────────────────────────────────────────────────────

    private static void respawn(CommandSourceStack src, String name, ScoreboardEntry entry) {
        // Clearing every level first removes the old display even when the entry was just moved to
        // another world.
        for (ServerLevel level : src.getServer().getAllLevels())
            ScoreboardManager.despawnHologram(level, name);

        // When the stored world is not loaded, nothing is spawned, but the entry stays saved in
        // the config.
        ServerLevel target = ScoreboardManager.findLevel(src.getServer(), entry.world);
        if (target != null)
            ScoreboardManager.spawnAndUpdate(src.getServer(), name, entry, target);
    }

    // ── Suggestions ───────────────────────────────────────────────────────────

    private static CompletableFuture<Suggestions> suggestNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggests every stored hologram name, both for remove and for the per-hologram branch.
        return SharedSuggestionProvider.suggest(ScoreboardConfig.getEntries().keySet(), b);
    }

    private static CompletableFuture<Suggestions> suggestObjectives(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggests existing objectives in alphabetical order, leaving out names that start with
        // any of HIDDEN_PREFIXES.
        Scoreboard scoreboard = ctx.getSource().getServer().getScoreboard();
        List<String> names = scoreboard.getObjectiveNames().stream()
                .filter(n -> HIDDEN_PREFIXES.stream().noneMatch(n::startsWith))
                .sorted()
                .collect(Collectors.toList());
        return SharedSuggestionProvider.suggest(names, b);
    }

    // ── Message helpers ───────────────────────────────────────────────────────

    private static void send(CommandSourceStack src, String raw) {
        // Always sends a success message, whatever colour code the text starts with; it is used
        // for multi-row output such as headers and listings.
        src.sendSuccess(() -> MessageFormatter.parseSingleLine(raw, null, false), false);
    }

    /**
     * Return values feed the Brigadier result, where 1 counts as success and 0 as failure.
     */
    private static int sendMsg(CommandSourceStack src, String raw) {
        Component comp = MessageFormatter.parseSingleLine(raw, null, false);
        // Only the leading code decides the outcome: text starting with &c or &4 goes to
        // sendFailure and returns 0; anything else is a success returning 1.
        if (raw.startsWith("&c") || raw.startsWith("&4")) {
            src.sendFailure(comp);
            return 0;
        }
        src.sendSuccess(() -> comp, false);
        return 1;
    }

    private static String fmt(double d) {
        // Two decimal places, for example 12.3456 becomes "12.35"; String.format uses the JVM
        // default locale for the decimal separator.
        return String.format("%.2f", d);
    }

    /**
     * Decides whether a source may use a node. A source with no player, such as the console or a
     * command block, is always allowed.
     */
    private static boolean checkPerm(CommandSourceStack src, String node, int fallbackOpLevel) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return true;
        try {
            // The permissions API class is looked up by name on each call, so the mod runs whether
            // or not that API is installed.
            Class<?> permClass = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Method m = permClass.getMethod("check",
                    CommandSourceStack.class, String.class, int.class);
            // The API receives the node together with the fallback operator level and returns its
            // own decision.
            return (Boolean) m.invoke(null, src, node, fallbackOpLevel);
        } catch (Exception e) {
            // When the class is missing or the reflective call fails, access falls back to the
            // vanilla command permission level given as fallbackOpLevel.
            return player.permissions().hasPermission(
                    new Permission.HasCommandLevel(
                            PermissionLevel.byId(fallbackOpLevel)));
        }
    }
}
