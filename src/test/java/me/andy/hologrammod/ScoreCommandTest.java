/*
 * Tests /holoscore for its three sources: a scoreboard objective, balances read from balances.yml
 * in the server folder, and a vote total held by one scoreboard entry. texts cuts each spawned
 * text_display line down to what follows " text=", so a whole hologram can be compared as a list;
 * in these tests index 0 is the title line. Scoreboard changes show after a couple of ticks,
 * unless the update mode is timed, in which case the redraw waits for the interval.
 */
package me.andy.hologrammod;

import static me.andy.hologrammod.ServerHarness.fromEnd;
import static me.andy.hologrammod.ServerHarness.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /holoscore: scoreboard, economy and vote holograms. */
class ScoreCommandTest {
    @TempDir
    Path dir;

    private static List<String> texts(String output) {
        // The offset 6 skips the six characters of " text=" itself.
        return lines(output, "spawn text_display").stream().map(l -> l.substring(l.indexOf(" text=") + 6)).toList();
    }

    @Test
    void scoreboardHologramRanksVisibleScoresAndRedrawsOnChange() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // The #hidden entry would top the ranking with 100, yet the expected rows leave it
            // out.
            server.run("scoreboard objectives add kills dummy Top Kills", "scoreboard players set Al kills 5",
                    "scoreboard players set Bo kills 9", "scoreboard players set #hidden kills 100");
            assertTrue(server.run("holoscore create top scoreboard nope").contains("failure: {red|No scoreboard objective"));
            List<String> shown = texts(server.run("holoscore create top scoreboard kills"));
            // The title is the objective's display name, the rows follow in descending score, Bo 9
            // before Al 5, and a blank line comes next; the hologram has 11 lines in all.
            assertEquals(List.of("Top Kills", "{yellow|Bo }{white|9}", "{yellow|Al }{white|5}", ""), shown.subList(0, 4));
            assertEquals(11, shown.size());
            // Al's 12 passes Bo's 9, so Al takes row 1 within two ticks.
            List<String> redrawn = texts(server.run("scoreboard players set Al kills 12") + server.ticks(2));
            assertEquals("{yellow|Al }{white|12}", redrawn.get(1));
            // An interval of 1.25 seconds is saved as 1250 milliseconds.
            assertTrue(server.run("holoscore top updatemode timed", "holoscore top updateinterval 1.25")
                    .contains("update_interval"));
            assertTrue(server.config("hologramscores.yml").contains("update_interval_ms: 1250"));
            server.ticks(2);
            // In timed mode the change to Bo does not show within two ticks but does within
            // thirty.
            String timed = server.run("scoreboard players set Bo kills 20") + server.ticks(2);
            assertTrue(lines(timed, "spawn").isEmpty(), "a timed hologram waits for its interval");
            assertTrue(server.ticks(30).contains("{yellow|Bo }{white|20}"));
        }
    }

    @Test
    void ecobalHologramRanksBalancesAndNewPageShowsTheNextRows() throws Exception {
        // Balances are written before the server starts, so the economy source finds them from the
        // first draw.
        Files.writeString(dir.resolve("balances.yml"), "Al: 1500\nBo: 250.5\nCy: 99999\n");
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("holoscore create rich ecobal Richest", "holoscore rich setline 2 &e#%rank% %player% %balance%",
                    "holoscore rich removeline 4", "holoscore rich removeline 4", "holoscore rich removeline 4",
                    "holoscore rich removeline 4", "holoscore rich removeline 4", "holoscore rich removeline 4",
                    "holoscore rich removeline 4", "holoscore rich removeline 4");
            // Two rows per page now, so the next page starts at row 3.
            String page = server.run("holoscore rich newpage");
            assertTrue(page.contains("starting at row }{yellow|3}"), page);
            // Ranked by balance, the order is Cy 99999, Al 1500, Bo 250.5, so row 3 is Bo, printed
            // with two decimals as $250.50.
            assertEquals("{yellow|Bo }{white|$250.50}", texts(page).get(1));
            // Rewriting the file changes the ranking to Bo, Cy, Al with no command, so the next
            // ticks redraw from it.
            Files.writeString(dir.resolve("balances.yml"), "Al: 1500\nBo: 500000\nCy: 99999\n");
            List<String> shown = texts(server.ticks(3));
            // Bo now ranks first and uses the setline template, with %rank% as 1, while Cy keeps
            // the default row format; amounts get thousands commas and two decimals.
            assertTrue(shown.containsAll(List.of("Richest", "{yellow|#1 Bo $500,000.00}", "{yellow|Cy }{white|$99,999.00}")), shown.toString());
            assertTrue(shown.contains("{yellow|Al }{white|$1,500.00}"), "the next page now shows Al");
        }
    }

    @Test
    void votesHologramShowsTotalAndNextGoal() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("scoreboard objectives add votes dummy", "scoreboard players set Server votes 37");
            // 37 votes against the first goal of 100 leaves 63 to go.
            List<String> shown = texts(server.run("holoscore create v votes votes Server"));
            assertEquals(List.of("votes", "{white|Total: }{yellow|37}", "{white|Next goal: }{green|100}",
                    "{gray|(}{white|63 }{gray|votes to go)}"), shown);
            // With an interval of 10 the goal becomes the next multiple above 37, which is 40.
            assertEquals("{white|Next goal: }{green|40}", texts(server.run("holoscore v voteinterval 10")).get(2));
            // Reaching 40 moves the goal on to 50.
            assertEquals("{white|Next goal: }{green|50}",
                    texts(server.run("scoreboard players set Server votes 40") + server.ticks(2)).get(2), "a reached goal moves on");
            // A holder with no score gives a total of 0.
            assertEquals("{white|Total: }{yellow|0}", texts(server.run("holoscore v votesholder Nobody")).get(1));
        }
    }

    @Test
    void listInfoMoveLinesLookAndRemove() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("scoreboard objectives add k dummy", "holoscore create s scoreboard k", "player join Al 7 64 7", "op Al");
            assertTrue(server.run("holoscore create s scoreboard k").contains("failure: {red|A score hologram named"));
            assertTrue(server.run("holoscore list").contains("scoreboard:k"));
            assertTrue(server.run("holoscore s info").contains("{white|scoreboard}"));
            assertTrue(server.run("holoscore s inforaw").contains("click=suggest_command:/holoscore s setline 1 %scoreboardname%|"));
            assertTrue(server.run("holoscore s addline &7footer").contains("{gray|footer}"));
            assertTrue(server.run("holoscore s setline 99 x").contains("failure: {red|Line }{yellow|99}"));
            assertTrue(server.run("holoscore s setline one x").contains("failure: Index must be an integer."));
            String looks = server.run("holoscore s moveto 1 70 1", "holoscore s scale 2", "holoscore s opacity 100",
                    "holoscore s shadow true", "execute as Al run holoscore s move");
            // A redraw prints 11 lines plus the added footer, 12 in all, so 11 back from the end
            // is the first line of the last redraw, at Al's position 7 64 7.
            String last = fromEnd(looks, "spawn text_display", 11);
            assertTrue(last.contains("(7.00, 64.00, 7.00)") && last.contains("scale=(2.00, 2.00, 2.00)")
                    && last.contains("opacity=100") && last.contains("flags=[shadow]"), last);
            assertTrue(server.run("execute as Al run holoscore s tp").contains("Al chat: {green|Teleported to score hologram"));
            // Reload respawns the entity tagged holoscore_id_s.
            assertTrue(server.run("holoscore reload").contains("holoscore_id_s"));
            assertTrue(server.run("holoscore remove s").contains("remove text_display"));
            // Removal drops the s entry from hologramscores.yml.
            assertFalse(server.config("hologramscores.yml").contains(" s:"));
        }
    }
}
