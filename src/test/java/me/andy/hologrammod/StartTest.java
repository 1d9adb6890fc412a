/*
 * Starts the server as the host does and checks start-up: the default files on a first start,
 * stored displays respawned on a second start, hand-written YAML with older keys read and
 * rewritten, and two ways hologram text displays are treated differently from other displays. The
 * restart test opens two harnesses one after the other on the same folder, so the second start
 * reads the files the first one left. Start-up output is read through output() because nothing has
 * been run yet.
 */
package me.andy.hologrammod;

import static me.andy.hologrammod.ServerHarness.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start-up, restart and the three mixins, as the host starts the mod. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesTheDefaultFiles() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // A first start writes all five config files.
            for (String file : new String[] {"messages_format.yml", "hologramtext.yml", "hologramblock.yml",
                    "hologramitem.yml", "hologramscores.yml"}) {
                assertTrue(Files.exists(dir.resolve("config/hologrammod").resolve(file)), file);
            }
            assertTrue(server.config("messages_format.yml").contains("hologram_created:"));
            // The empty block store is written as an empty map.
            assertTrue(server.config("hologramblock.yml").contains("block_displays: {}"));
        }
    }

    @Test
    void restartSpawnsStoredDisplaysAndFarOnesWhenTheirChunkLoads() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // The hologram named far is moved to 300 70 300, away from the area loaded at start.
            server.run("hologram create near", "hologram create far", "hologram far moveto 300 70 300",
                    "holoblock create b stone", "holoitem create i apple",
                    "scoreboard objectives add kills dummy", "holoscore create s scoreboard kills");
        }
        try (ServerHarness server = new ServerHarness(dir)) {
            String start = server.output();
            assertTrue(start.contains("text={#55FFFF|near}"));
            // Only displays in loaded chunks spawn at start, so far is missing at this point.
            assertFalse(start.contains("text={#55FFFF|far}"));
            assertTrue(start.contains("block=minecraft:stone"));
            assertTrue(start.contains("item=minecraft:apple"));
            assertTrue(start.contains("holoscore_id_s"));
            // Sending Al to 300 70 305 loads far's chunk, and far spawns once at its stored place.
            String moved = server.run("player join Al", "tp Al 300 70 305") + server.ticks(2);
            assertEquals(1, lines(moved, "spawn text_display").size(), moved);
            assertTrue(moved.contains("(300.00, 70.00, 300.00)") && moved.contains("text={#55FFFF|far}"));
        }
    }

    @Test
    void handWrittenFilesWithLegacyKeysLoad() throws Exception {
        Files.createDirectories(dir.resolve("config/hologrammod"));
        // The file uses the older flat lines list with no pages and the key view_range given as
        // 0.5.
        Files.writeString(dir.resolve("config/hologrammod/hologramtext.yml"),
                "holograms:\n  old:\n    x: 1.5\n    view_range: 0.5\n    lines:\n      - '&aLegacy line'\n");
        try (ServerHarness server = new ServerHarness(dir)) {
            String spawn = lines(server.output(), "holo_id_old").get(0);
            // The legacy value loads as 0.500, and the &a code becomes green text.
            assertTrue(spawn.contains("view_range=0.500") && spawn.contains("text={green|Legacy line}"), spawn);
            server.run("hologram old addline second");
            String saved = server.config("hologramtext.yml");
            // Saving rewrites the file in the newer form: view_range_blocks 32.0, which is 0.5 ×
            // 64, plus a pages section holding both lines.
            assertTrue(saved.contains("view_range_blocks: 32.0") && saved.contains("pages:")
                    && saved.contains("lines:\n    - '&aLegacy line'\n    - second"), saved);
        }
    }

    @Test
    void killLeavesHologramTextButRemovesOtherDisplays() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "holoblock create b", "scoreboard objectives add k dummy",
                    "holoscore create s scoreboard k");
            // Of the three displays, only the block display is killed; the hologram and score text
            // displays are not removed.
            String out = server.run("kill @e");
            assertTrue(out.contains("Killed 1 entities"), out);
            assertTrue(out.contains("remove block_display"));
            assertTrue(lines(out, "remove text_display").isEmpty());
        }
    }

    @Test
    void hologramTextDisplaysGetNoPeriodicDataResend() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            server.run("hologram create h", "holoblock create b", "scoreboard objectives add k dummy",
                    "holoscore create s scoreboard k");
            String out = server.run("player join Al") + server.ticks(2);
            // The 12 tracked text displays are the hologram's one line plus the score hologram's
            // 11, each with interval 2147483647 (Integer.MAX_VALUE), while the block display keeps
            // an interval of 1.
            assertEquals(12, lines(out, "text_display #").stream()
                    .filter(l -> l.contains("tracks") && l.endsWith("(update interval 2147483647)")).count(), out);
            assertTrue(lines(out, "tracks block_display").get(0).endsWith("(update interval 1)"));
        }
    }
}
