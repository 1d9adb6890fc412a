/*
 * Drives /holoblock and /holoitem through a fresh server in a temporary folder and checks the
 * spawn, remove and chat lines the server prints. Each test opens a ServerHarness in
 * try-with-resources and feeds it console commands. It then finds display state by filtering the
 * output with lines and fromEnd, where fromEnd 0 is the newest spawn and so the state after the
 * last accepted edit. Edits that the argument bounds refuse are sent in the same batch as valid
 * ones, which shows that the earlier value survives a refused edit.
 */
package me.andy.hologrammod;

import static me.andy.hologrammod.ServerHarness.fromEnd;
import static me.andy.hologrammod.ServerHarness.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /holoblock and /holoitem. */
class DisplayCommandTest {
    /**
     * JUnit gives each test method its own empty folder, so saved YAML from one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void blockDisplaysSpawnBothHalvesOfBedsDoorsAndTallPlants() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // facing=east puts the head one block along +x from the foot at the origin, and the
            // foot is printed first.
            String bed = server.run("holoblock create bed minecraft:red_bed[facing=east]");
            List<String> halves = lines(bed, "spawn block_display");
            assertTrue(halves.get(0).contains("(0.00, 64.00, 0.00)") && halves.get(0).contains("part=foot"), bed);
            assertTrue(halves.get(1).contains("(1.00, 64.00, 0.00)") && halves.get(1).contains("part=head"), "head one block east");
            // Turned a quarter about Y, the head turns with the foot and stays against it.
            assertTrue(fromEnd(server.run("holoblock bed rotate 90 0 0"), "part=head", 0).contains("(0.00, 64.00, -1.00)"));
            // Create spawns both halves and scale respawns both, so index 3 is the upper half
            // after scaling: 64 plus one block times scale 2 gives 66.
            String door = server.run("holoblock create door oak_door", "holoblock door scale 2");
            assertTrue(lines(door, "spawn block_display").get(3).contains("(0.00, 66.00, 0.00)"), "upper half one scaled block up");
            // A tall plant also gets its upper half, while a one-block plant stays a single
            // display.
            assertEquals(2, lines(server.run("holoblock create plant tall_grass"), "spawn block_display").size());
            assertEquals(1, lines(server.run("holoblock create grass short_grass"), "spawn block_display").size());
            assertEquals(1, lines(server.run("holoblock create half oak_door[half=upper]"), "spawn block_display").size(),
                    "an explicit half is kept as one display");
            // An unparsable state reports the error and spawns nothing at all.
            String bad = server.run("holoblock create bad nope");
            assertTrue(bad.contains("Could not parse block state 'nope'") && lines(bad, "spawn").isEmpty(), bad);
            // Creating a second display under a taken name is refused.
            assertTrue(server.run("holoblock create bed").contains("failure: {red|A block display named"));
        }
    }

    @Test
    void blockDisplayEditingListingAndRemoval() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // Al is placed at 5 64 5 and opped so that the later execute-as move can put the
            // display at his feet.
            server.run("holoblock create b", "player join Al 5 64 5", "op Al");
            // rotate 400 breaks the 360 bound and is refused, so rotate 90 stays in force; Al's
            // move replaces the moveto 1 2 3 position with 5 64 5.
            String edited = server.run("holoblock b block glass", "holoblock b moveto 1 2 3", "holoblock b billboard center",
                    "holoblock b brightness 4", "holoblock b viewrange 128", "holoblock b translate 0.5 1 0",
                    "holoblock b rotate 90 0 0", "holoblock b rotate 400 0 0", "execute as Al run holoblock b move");
            assertTrue(edited.contains("Float must not be more than 360.0, found 400.0"), edited);
            String last = fromEnd(edited, "spawn block_display", 0);
            // viewrange 128 is printed as 2.000, which is 128 / 64, and a 90 degree turn about Y
            // is the quaternion (0, sin 45, 0, cos 45), about (0, 0.707, 0, 0.707).
            for (String expected : new String[] {"(5.00, 64.00, 5.00)", "block=minecraft:glass", "billboard=CENTER",
                    "brightness=4/0", "view_range=2.000", "translation=(0.50, 1.00, 0.00)", "rotation=(0.000, 0.707, 0.000, 0.707)"}) {
                assertTrue(last.contains(expected), expected + " in " + last);
            }
            // The list shows the x coordinate 5.00 after the move.
            assertTrue(server.run("holoblock list").contains("{white|5.00}"));
            assertTrue(server.run("holoblock info b").contains("{white|glass}"));
            // Each inforaw line offers a click that suggests the command setting the current value
            // again.
            assertTrue(server.run("holoblock b inforaw").contains("click=suggest_command:/holoblock b block glass|"));
            assertTrue(server.run("execute as Al run holoblock tp b").contains("Al chat: {green|Teleported to block display"));
            // Reload respawns from the saved file with glass kept.
            assertTrue(server.run("holoblock reload").contains("block=minecraft:glass"));
            assertTrue(server.run("holoblock remove b").contains("remove block_display"));
            // Removal also drops the entry from hologramblock.yml.
            assertFalse(server.config("hologramblock.yml").contains("glass"));
            assertTrue(server.run("holoblock info b").contains("failure: {red|No block display named"));
        }
    }

    @Test
    void itemDisplaysAndUnknownItems() throws Exception {
        try (ServerHarness server = new ServerHarness(dir)) {
            // A new item display uses the FIXED context until one is set.
            String sword = server.run("holoitem create sword minecraft:diamond_sword");
            assertTrue(sword.contains("item=minecraft:diamond_sword context=FIXED"), sword);
            String edited = server.run("holoitem sword context gui", "holoitem sword item minecraft:apple", "holoitem sword scale 3",
                    "holoitem sword translate 0 1 0", "holoitem sword rotate 0 90 0", "holoitem sword moveto 4 65 4",
                    "holoitem sword billboard horizontal", "holoitem sword brightness 2", "holoitem sword viewrange 16");
            // viewrange 16 shows as 0.250, which is 16 / 64, and rotate 0 90 0 turns about X,
            // giving (0.707, 0, 0, 0.707).
            String last = fromEnd(edited, "spawn item_display", 0);
            for (String expected : new String[] {"(4.00, 65.00, 4.00)", "item=minecraft:apple context=GUI", "scale=(3.00, 3.00, 3.00)",
                    "translation=(0.00, 1.00, 0.00)", "rotation=(0.707, 0.000, 0.000, 0.707)", "billboard=HORIZONTAL",
                    "brightness=2/0", "view_range=0.250"}) {
                assertTrue(last.contains(expected), expected + " in " + last);
            }
            assertTrue(server.run("holoitem sword inforaw").contains("click=suggest_command:/holoitem sword item minecraft:apple|"));
            assertTrue(server.run("holoitem info sword").contains("{white|GUI}"));
            // An unknown id gets the minecraft namespace, reports the error and spawns nothing,
            // yet the list still carries it.
            String junk = server.run("holoitem create junk notanitem");
            assertTrue(junk.contains("Unknown item 'minecraft:notanitem'") && lines(junk, "spawn").isEmpty(), junk);
            assertTrue(server.run("holoitem list").contains("minecraft:notanitem"));
            // A tp sent from the console has no player to move and fails.
            assertTrue(server.run("holoitem tp sword").contains("failure: {red|Could not teleport"));
            assertTrue(server.run("holoitem reload").contains("item=minecraft:apple"));
            assertTrue(server.run("holoitem remove sword").contains("remove item_display"));
        }
    }
}
