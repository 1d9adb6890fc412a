/*
 * Runs hologram commands on a ServerHarness rooted in a JUnit temporary directory and checks the
 * text that reaches spawned displays, per-player packets and replies. That text uses a notation
 * where {style|text} is a styled run and bare text is unstyled. Each test opens its own server in
 * try-with-resources, so config written under dir before start or before a reload is what that
 * server reads.
 */
package me.andy.hologrammod;

import static me.andy.hologrammod.ServerHarness.fromEnd;
import static me.andy.hologrammod.ServerHarness.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What hologram lines and replies show: markup, sprites, placeholders and message texts. */
class TextTest {
    @TempDir
    Path dir;

    private static String lastText(String output) {
        String line = fromEnd(output, "spawn text_display", 0);
        // Adding 6 skips the six characters of " text=", so the rest of the line is the text: "...
        // text=plain" gives "plain".
        return line.substring(line.indexOf(" text=") + 6);
    }

    @Test
    void markupColoursHoverActionsHeadsAndSpriteAliases() throws Exception {
        // Both sprite files must exist before the harness starts, because the startup log checked
        // below reports counts taken from them.
        Files.createDirectories(dir.resolve("config/chatmod"));
        Files.createDirectories(dir.resolve("config/hologrammod"));
        Files.writeString(dir.resolve("config/chatmod/sprites.yml"), "coin: \"items|item/gold_nugget\"\ncreate/cog: chatimg:cog\n");
        Files.writeString(dir.resolve("config/hologrammod/sprites.yml"), "coin: minecraft:block/dirt\ngem: item/emerald\n");
        try (ServerHarness server = new ServerHarness(dir)) {
            assertTrue(server.output().contains("Loaded 1 sprite aliases, 1 vanilla replacements."));
            server.run("hologram create h");
            // &c&l gives red bold. The hex code &#123ABC changes the colour but keeps bold, and
            // only &r drops both, which leaves "plain" unstyled.
            assertEquals("{red bold|Hi}{#123ABC bold|there}plain",
                    lastText(server.run("hologram h setline 1 &c&lHi&#123ABCthere&rplain")));
            // A {...} group becomes the hover of the run before it. An <action:...> tag becomes
            // that run's click. The &r ahead of " now" clears yellow, so that run carries only the
            // click.
            assertEquals("{yellow hover=({red|tip})|Shop}{click=run_command:/warp shop| now}",
                    lastText(server.run("hologram h setline 1 &eShop{&ctip}&r now<action:run_command,/warp shop>")));
            assertEquals("{click=open_url:http://example.com|site}",
                    lastText(server.run("hologram h setline 1 site<action:open_url,example.com>")));
            // [#@name] gives a head and the name, [##@name] and [#playerhead:name] give only the
            // head, and [@name] gives only the name. A colour code before a token wraps the head
            // in that colour.
            assertEquals("[head:Steve] Steve|[head:Alex]|Bob|{aqua|[head:Zed]}",
                    lastText(server.run("hologram h setline 1 [#@Steve]|[##@Alex]|[@Bob]|&b[#playerhead:Zed]")));
            // The chatmod folder's sprites.yml wins over the mod's own. A painting path loses its
            // folder, as the paintings atlas names them; another namespace is kept.
            assertEquals("[sprite:minecraft:items/item/gold_nugget][sprite:minecraft:blocks/block/stone]"
                    + "[sprite:minecraft:paintings/kebab][sprite:minecraft:blocks/foo:block/x]",
                    lastText(server.run("hologram h setline 1 [#coin][#stone][#painting/kebab][#foo:block/x]")));
        }
    }

    @Test
    void serverPlaceholdersAndThirdPartyOnesRefreshWhenPlayersJoin() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // Rain gives %overworld_weather% a known value. "fixed" never changes and is the
            // control for the entity check at the end.
            server.run("hologram create fixed", "hologram create h", "weather rain");
            String first = lastText(server.run("hologram h setline 1 %online%/%max_players% %server:online% of %server:max_players% "
                    + "%player_list% %overworld_weather% %world_day% %date% %unknown:thing%"));
            // With nobody online this reads 0 of 20 slots, an empty list shown as none, day 0,
            // today's ISO date, and the unknown placeholder left as written.
            assertEquals("0/20 0 of 20 none Rain 0 " + LocalDate.now() + " %unknown:thing%", first);
            // These values drift, so only their shape is checked: one decimal for tps and mspt,
            // whole RAM, and HH:mm for the time.
            assertTrue(lastText(server.run("hologram h setline 1 %tps% %mspt% %ram_used% %time%"))
                    .matches("\\d+\\.\\d \\d+\\.\\d \\d+ \\d\\d:\\d\\d"));
            // 30000 ticks is one 24000-tick day plus 6000, so the day reads 1 and the time 6000
            // plus the few ticks run since, which is why the pattern is 60 followed by two digits.
            server.run("time set 30000");
            assertTrue(lastText(server.run("hologram h setline 1 %world_time% %world_day%")).matches("60\\d\\d 1"),
                    "world time follows the day clock");
            server.run("hologram h setline 1 %online% %server:online% %player_list%", "player join Al 100 64 100");
            // The join changes %online% and %player_list%. "fixed" must not appear in this output,
            // since its text stayed the same.
            String refreshed = server.ticks(30);
            assertTrue(refreshed.contains("text=1 1 Al"), "refreshed within placeholder_refresh_ms");
            assertTrue(lines(refreshed, "holo_id_fixed").isEmpty(), "unchanged text keeps its entities");
        }
    }

    @Test
    void eachPlayerSeesTheirOwnPlaceholderValues() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // Only the first and third lines hold player placeholders; the middle line is the same
            // for everyone.
            server.run("hologram create h", "hologram h setline 1 &aHi %player% at %player_x% in %player_biome%",
                    "hologram h addline same for all", "hologram h addline you are %player:name%");
            String joined = server.run("player join Al 1 64 2", "player join Bo 3 64 4") + server.ticks(3);
            assertTrue(joined.contains("text: you are Al") && joined.contains("text: you are Bo"), joined);
            // Al joined at x = 1, so %player_x% shows 1.0, and &a renders as green.
            assertTrue(joined.contains("Al <- #") && joined.contains("text: {green|Hi Al at 1.0 in minecraft:plains}"), joined);
            assertTrue(joined.contains("text: {green|Hi Bo at 3.0 in minecraft:plains}"));
            // This passes unless some line tagged for Bo carries Al's values.
            assertFalse(joined.contains("Bo <- #" ) && lines(joined, "Bo <- #").stream().anyMatch(l -> l.contains("Hi Al")));
            // A player who comes into range again gets their own values, not the shared text.
            String back = server.run("tp Al 500 64 500") + server.ticks(3) + server.run("tp Al 5 64 6") + server.ticks(3);
            assertTrue(back.contains("Al <- #") && back.contains("text: {green|Hi Al at 5.0 in minecraft:plains}"), back);
            assertFalse(lines(back, "Al <- #").stream().anyMatch(l -> l.contains("%player%")));
            // Leaving only the tracking range, inside the hologram's view range, then coming back:
            // the entity data sent again carries the player's own text too.
            String retracked = server.run("hologram h viewrange 512") + server.ticks(2) + server.run("tp Bo 150 64 0")
                    + server.ticks(2) + server.run("tp Bo 3 64 4") + server.ticks(2);
            // Matching "%player" catches any raw player placeholder, such as %player_x%, that
            // reached Bo unreplaced.
            assertFalse(lines(retracked, "Bo <- #").stream().anyMatch(l -> l.contains("%player")), retracked);
        }
    }

    @Test
    void messagesComeFromTheFileAndReloadRereadsIt() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            Path messages = dir.resolve("config/hologrammod/messages_format.yml");
            // Each replaceAll swaps the rest of one key's line for a new quoted value. The harness
            // has already written this file, since it is read first.
            Files.writeString(messages, Files.readString(messages)
                    .replaceAll("hologram_created: .*", "hologram_created: \"&dBuilt %name%\"")
                    .replaceAll("hologram_not_found: .*", "hologram_not_found: \"&7nothing called %name%\""));
            assertTrue(server.run("hologram create a").contains("{green|Hologram '}"), "read at start, not on each use");
            server.run("hologram reload");
            // After the reload, &d renders as light_purple and %name% as the new hologram's name.
            assertTrue(server.run("hologram create b").contains("{light_purple|Built b}"));
            // A reply's leading colour decides success: this one is no longer red, so no failure.
            String notFound = server.run("hologram remove zzz");
            assertTrue(notFound.contains("{gray|nothing called zzz}") && !notFound.contains("failure:"), notFound);
        }
    }
}
