package me.andy.hologrammod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.impl.launch.Launcher;

/**
 * Starts the mod the way the host does (launcher, mixins, entrypoints, server) in a folder of the
 * test's, and drives it through its console, collecting everything the server prints.
 */
final class ServerHarness implements AutoCloseable {
    final Path dir;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Predicate<String> console;
    private final PrintStream systemOut = System.out;
    private int seen;

    ServerHarness(Path dir) throws Exception {
        this.dir = dir;
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        // The mod's log lines go to standard output; they are collected with the server's own.
        System.setOut(out);
        this.console = Launcher.start(dir, out);
        this.seen = output().length();
    }

    /** Everything printed so far. */
    String output() {
        synchronized (buffer) {
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs console lines one by one and returns what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) console.test(line);
        return unseen();
    }

    /** Lets at least n ticks pass and returns what was printed since the last call. */
    String ticks(int n) {
        for (int i = 0; i < n; i++) console.test("");
        return unseen();
    }

    /** The server thread keeps printing between calls, so each call hands on where the last one stopped. */
    private String unseen() {
        String all = output();
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    String config(String file) throws IOException {
        return Files.readString(dir.resolve("config/hologrammod").resolve(file));
    }

    static List<String> lines(String output, String containing) {
        return output.lines().filter(l -> l.contains(containing)).toList();
    }

    /** The line holding the given text, counted from the last one (0 is the last). */
    static String fromEnd(String output, String containing, int back) {
        List<String> found = lines(output, containing);
        return found.get(found.size() - 1 - back);
    }

    @Override
    public void close() {
        console.test("stop");
        System.setOut(systemOut);
    }
}
