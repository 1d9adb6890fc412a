/*
 * Exercises /hologram and its /holo alias from the console and as opped and plain players,
 * checking printed spawns, chat and the saved hologramtext.yml. The harness hands back only the
 * output since the previous call, so each assertion sees just the effect of the commands it ran.
 * Line addresses pair an index counted from 1 with an optional page key, or with @ for every page.
 * Several tests build a two-page hologram, with pages default and a, to check how those addresses
 * resolve and how paging, freezing and animation interact.
 */
package me.andy.hologrammod;

import static me.andy.hologrammod.ServerHarness.fromEnd;
import static me.andy.hologrammod.ServerHarness.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /hologram and /holo typed at the console or by a player. */
class HologramCommandTest {
    @TempDir
    Path dir;

    @Test
    void createListInfoTpRemoveAndReload() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // A new hologram shows one line, its own name coloured #55FFFF, at 0 64 0 as the info
            // line confirms.
            String created = server.run("hologram create hi");
            assertTrue(created.contains("spawn text_display") && created.contains("text={#55FFFF|hi}"), created);
            assertTrue(created.contains("{green|Hologram '}{yellow|hi}{green|' created.}"));
            assertTrue(server.config("hologramtext.yml").contains("hi:"));
            // A second create under the same name fails.
            assertTrue(server.run("hologram create hi").contains("failure: {red|A hologram named"));
            assertTrue(server.run("holo list").contains("{yellow|hi }"));
            assertTrue(server.run("hologram info hi").contains("{white|0.00, 64.00, 0.00}"));
            // The console has no player to move, so tp fails until Al joins, is opped and runs it
            // himself.
            assertTrue(server.run("hologram tp hi").contains("failure: {red|Could not teleport: A player is required"));
            server.run("player join Al 50 64 50", "op Al");
            assertTrue(server.run("execute as Al run hologram tp hi").contains("Al chat: {green|Teleported to hologram"));
            // Reload respawns from the saved file.
            assertTrue(server.run("hologram reload").contains("text={#55FFFF|hi}"));
            String removed = server.run("hologram remove hi");
            assertTrue(removed.contains("remove text_display") && removed.contains("removed."), removed);
            // A second remove fails because the name is gone from the file as well.
            assertTrue(server.run("hologram remove hi").contains("failure: {red|No hologram named"));
            assertFalse(server.config("hologramtext.yml").contains("hi:"));
        }
    }

    @Test
    void linesAreAddressedByIndexPageAndAt() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "hologram h addpage", "hologram h addline a on page a",
                    "hologram h addline @ everywhere", "hologram h setline 2a changed");
            String raw = server.run("hologram h inforaw");
            assertTrue(raw.contains("click=suggest_command:/hologram h setline 2a changed|changed}"), raw);
            assertTrue(raw.contains("click=suggest_command:/hologram h setline 2 everywhere|"));
            String removed = server.run("hologram h removeline 1@");
            assertTrue(!removed.contains("some pages had no line") && removed.contains("removed from all pages"));
            assertEquals(1, lines(removed, "spawn text_display").size(), removed);
            assertTrue(removed.contains("text=everywhere"));
            // Page a keeps only its changed line in the saved file.
            assertTrue(server.config("hologramtext.yml").contains("a:\n      - changed"));
        }
    }

    @Test
    void badLineAddressesGetTheUsageOrNotFound() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "hologram h addpage");
            // Each malformed address gets this usage message rather than a not-found reply.
            String usage = "failure: Usage: setline <index>[<page>|@] <text>";
            assertTrue(server.run("hologram h setline 1b text").startsWith(usage), "unknown page");
            assertTrue(server.run("hologram h setline 1ab text").startsWith(usage), "long suffix");
            assertTrue(server.run("hologram h setline x text").startsWith(usage), "no index");
            assertTrue(server.run("hologram h setline 1 ").startsWith(usage), "no text");
            // 99999999999 is past the int range, so it counts as malformed, not as missing.
            assertTrue(server.run("hologram h setline 99999999999 t").startsWith(usage), "too large");
            assertTrue(server.run("hologram h removeline 1A").contains("failure: Usage: removeline"), "page keys are case-sensitive");
            // These addresses are well formed but name no line: the default page has one line, and
            // lines are counted from 1, so 0 never exists.
            assertTrue(server.run("hologram h setline 2 text").contains("{yellow|2}{red| does not exist"));
            assertTrue(server.run("hologram h removeline 0").contains("{yellow|0}{red| does not exist"));
            // Page a is empty, so "@" changes only the default page and says so.
            String all = server.run("hologram h setline 1@ both");
            assertTrue(all.contains("some pages had no line 1, skipped") && all.contains("text=both"), all);
        }
    }

    @Test
    void pagesFreezeAndAnimation() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "hologram h addpage", "hologram h addline a second page");
            // The default page is protected from removal.
            assertTrue(server.run("hologram h removepage default").contains("failure: {red|The 'default' page cannot be removed."));
            assertTrue(server.run("hologram h freeze a").contains("text=second page"));
            // freeze b fails because no page b exists, while OFF is matched ignoring case and
            // returns the display to the default page.
            assertTrue(server.run("hologram h freeze b").contains("failure:"));
            assertTrue(server.run("hologram h freeze OFF").contains("text={#55FFFF|h}"));
            // The timer takes seconds and keeps whole milliseconds: 0.0014 s is 1.4 ms, shown as
            // 1ms, and 0.05 s becomes 50ms.
            assertTrue(server.run("hologram h timer 0.0014").contains("(}{yellow|1ms}"), "whole milliseconds");
            assertTrue(server.run("hologram h timer 0.05").contains("(}{yellow|50ms}"));
            server.run("hologram h animate true");
            // With a 50 ms interval and animation on, six ticks are enough to see both pages.
            String cycling = server.ticks(6);
            assertTrue(cycling.contains("text=second page") && cycling.contains("text={#55FFFF|h}"), cycling);
            server.run("hologram h freeze a");
            // A frozen hologram stops cycling, so nothing respawns over the same six ticks.
            String frozen = server.ticks(6);
            assertTrue(lines(frozen, "spawn text_display").isEmpty(), frozen);
            // Removing the frozen page leaves no frozen_page key in the file, while animate stays
            // saved.
            assertTrue(server.run("hologram h removepage a").contains("removed from"));
            assertTrue(server.config("hologramtext.yml").contains("animate: true"));
            assertFalse(server.config("hologramtext.yml").contains("frozen_page"));
        }
    }

    @Test
    void placementAndLookSettingsWithTheirRanges() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "hologram h addline second");
            String moved = server.run("hologram h moveto 10 70 -10");
            assertTrue(moved.contains("(10.00, 70.00, -10.00)") && moved.contains("(10.00, 69.72, -10.00)"), moved);
            server.run("player join Al 3 65 4", "op Al");
            // The move run as Al puts the hologram at his feet.
            assertTrue(server.run("execute as Al run hologram h move").contains("(3.00, 65.00, 4.00)"));
            // brightness 20 and viewrange 0.5 break their bounds and are refused, so 3 and 32
            // stay; 32 blocks shows as 0.500, which is 32 / 64.
            String looks = server.run("hologram h scale 2", "hologram h billboard vertical", "hologram h brightness 20",
                    "hologram h brightness 3", "hologram h seethrough true", "hologram h shadow true",
                    "hologram h linewidth 80", "hologram h opacity 128", "hologram h background -16777216",
                    "hologram h viewrange 0.5", "hologram h viewrange 32");
            assertTrue(looks.contains("Integer must not be more than 15, found 20"), looks);
            assertTrue(looks.contains("Float must not be less than 1.0, found 0.5"));
            String last = fromEnd(looks, "spawn text_display", 1);
            // -16777216 is 0xff000000 read as a 32-bit two's-complement int.
            for (String expected : new String[] {"(3.00, 65.00, 4.00)", "billboard=VERTICAL", "scale=(2.00, 2.00, 2.00)",
                    "brightness=3/0", "view_range=0.500", "line_width=80", "background=0xff000000", "opacity=128",
                    "flags=[shadow see_through]"}) {
                assertTrue(last.contains(expected), expected + " in " + last);
            }
            // At scale 2 the gap doubles: 65 minus 2 × 0.28 gives 64.44.
            assertTrue(fromEnd(looks, "spawn text_display", 0)
                    .contains("(3.00, 64.44, 4.00)"), "line gap scales with the hologram");
        }
    }

    @Test
    void tabCompletesNamesPagesFreezeTargetsAndBillboards() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create lobby", "hologram create shop", "hologram lobby addpage");
            // A trailing tab asks for completions of what has been typed so far.
            assertTrue(server.run("hologram lo\t").contains("completions: lobby"));
            assertTrue(server.run("holo remove \t").contains("completions: lobby, shop"));
            assertTrue(server.run("hologram lobby removepage \t").contains("completions: a, default"));
            // Freeze offers the page keys plus off.
            assertTrue(server.run("hologram shop freeze \t").contains("completions: default, off"));
            // Billboard modes complete in upper case, matching a lower-case prefix.
            assertTrue(server.run("hologram lobby billboard h\t").contains("completions: HORIZONTAL"));
        }
    }

    @Test
    void playersNeedOperatorLevelTwo() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("player join Bob");
            // Without op both /hologram and /holoscore are unknown to Bob.
            String denied = server.run("execute as Bob run hologram list", "execute as Bob run holoscore list");
            assertEquals(2, lines(denied, "Bob chat: failure: Unknown or incomplete command").size(), denied);
            server.run("op Bob");
            assertTrue(server.run("execute as Bob run hologram list").contains("Bob chat: {#55FFFF|Holograms (0):}"));
            // deop takes access away again, for the alias as well.
            server.run("deop Bob");
            assertTrue(server.run("execute as Bob run holo list").contains("Bob chat: failure: Unknown"));
        }
    }
}
