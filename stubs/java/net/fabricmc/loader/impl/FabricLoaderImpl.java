// Stand-in for Fabric Loader's loader state; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.loader.impl;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the folder the server runs in, and boots the game inside the launcher's class loader.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of(".");

    private FabricLoaderImpl() {}

    /**
     * Runs every main entrypoint, then creates and starts the server. The returned console runs
     * one line and tells whether the server still runs.
     */
    public static Predicate<String> boot(Path gameDir, PrintStream out, List<String> mainEntrypoints) throws ReflectiveOperationException {
        INSTANCE.gameDir = gameDir;
        for (String name : mainEntrypoints) {
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        MinecraftServer server = new MinecraftServer(out);
        server.start();
        return line -> {
            server.runConsoleLine(line);
            return server.isRunning();
        };
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
