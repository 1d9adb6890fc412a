/*
 * Sets up the mod at startup. It creates a config folder for the mod under the loader's config
 * directory, then loads messages, sprites and the four display configs. Only after that does it
 * register the event listeners, so every callback can read loaded config. Commands for all four
 * display kinds are registered on each command-registration callback. Once the server has started,
 * every configured display is spawned, and chunk loads and the end of each tick are passed to the
 * managers and the animation scheduler. Other code reads the shared config folder through
 * getConfigDir.
 */
package me.andy.hologrammod;

import java.nio.file.Path;

import me.andy.hologrammod.command.BlockDisplayCommand;
import me.andy.hologrammod.command.HologramCommand;
import me.andy.hologrammod.command.ItemDisplayCommand;
import me.andy.hologrammod.command.ScoreboardCommand;
import me.andy.hologrammod.config.BlockDisplayConfig;
import me.andy.hologrammod.config.HologramConfig;
import me.andy.hologrammod.config.ItemDisplayConfig;
import me.andy.hologrammod.config.MessagesConfig;
import me.andy.hologrammod.config.ScoreboardConfig;
import me.andy.hologrammod.logic.AnimationScheduler;
import me.andy.hologrammod.logic.BlockDisplayManager;
import me.andy.hologrammod.logic.HologramManager;
import me.andy.hologrammod.logic.ItemDisplayManager;
import me.andy.hologrammod.logic.ScoreboardManager;
import me.andy.hologrammod.util.SpriteResolver;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hologrammod implements ModInitializer {

    public static final String MOD_ID = "hologrammod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set only in onInitialize and null before it runs, so nothing should read it before then.
     */
    private static Path configDir;

    public static Path getConfigDir() { return configDir; }

    @Override
    public void onInitialize() {
        // Resolves to the loader config directory plus a folder named after MOD_ID. mkdirs creates
        // any missing parents, and its false result when the folder already exists is ignored, so
        // repeat starts are harmless.
        configDir = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
        configDir.toFile().mkdirs();

        MessagesConfig.load();
        SpriteResolver.load();
        HologramConfig.load();
        BlockDisplayConfig.load();
        ItemDisplayConfig.load();
        ScoreboardConfig.load();


        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            HologramCommand.register(dispatcher, registryAccess);
            BlockDisplayCommand.register(dispatcher, registryAccess);
            ItemDisplayCommand.register(dispatcher, registryAccess);
            ScoreboardCommand.register(dispatcher, registryAccess);
        });

    // Spawning waits for SERVER_STARTED because it needs the running server and its levels, which
    // do not exist during onInitialize.
    ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            LOGGER.info("[HologramMod] Server started — spawning holograms from config.");
            HologramManager.spawnAllFromConfig(server);
            BlockDisplayManager.spawnAllFromConfig(server);
            ItemDisplayManager.spawnAllFromConfig(server);
            ScoreboardManager.spawnAllFromConfig(server);
        });

        // Only the hologram and scoreboard managers get chunk-load callbacks. Block and item
        // displays are spawned here only at server start and by their commands.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            var pos = chunk.getPos();
            HologramManager.onChunkLoad(level, pos, level.registryAccess());
            ScoreboardManager.onChunkLoad(level, pos, level.getServer());
        });

        // Runs once after every server tick, so the animation scheduler advances in whole ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            AnimationScheduler.tick(server);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> LOGGER.info("[HologramMod] Server stopping."));

        LOGGER.info("[HologramMod] Initialized.");
    }
}
