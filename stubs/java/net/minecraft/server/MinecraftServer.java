// Stand-in for Minecraft's MinecraftServer; written for hologrammod's test host, not the game's code.
package net.minecraft.server;

import com.mojang.serialization.DynamicOps;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * The server: three levels, players, a scoreboard and a 20-ticks-a-second loop on its own thread.
 * Console lines run on that thread between ticks; everything the world shows is printed to one
 * stream.
 */
public class MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;
    private static final int SPAWN_RADIUS = 2;

    private final PrintStream out;
    private final Map<ResourceKey<ServerLevel>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ChunkMap tracker = new ChunkMap();
    private final long[] tickTimesNanos = new long[100];
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() {
        @Override
        public <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    };
    private final Commands commands;
    private volatile boolean running;
    private Thread thread;
    private int tickCount;

    public MinecraftServer(PrintStream out) {
        this.out = out;
        this.commands = new Commands(registryAccess);
    }

    /** Creates the levels, loads the spawn area, fires SERVER_STARTED and starts ticking. */
    public void start() {
        addLevel("overworld", "plains");
        addLevel("the_nether", "nether_wastes");
        addLevel("the_end", "the_end");
        for (int x = -SPAWN_RADIUS; x <= SPAWN_RADIUS; x++) {
            for (int z = -SPAWN_RADIUS; z <= SPAWN_RADIUS; z++) overworld().loadChunk(new ChunkPos(x, z));
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        running = true;
        thread = new Thread(this::runLoop, "Server thread");
        thread.start();
    }

    private void addLevel(String path, String biome) {
        ResourceKey<ServerLevel> key = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
                Identifier.withDefaultNamespace(path));
        levels.put(key, new ServerLevel(this, key, "minecraft:" + biome));
    }

    private void runLoop() {
        long next = System.nanoTime();
        while (running) {
            long start = System.nanoTime();
            // Only the lines queued before this point run now, so each later line sees a tick first.
            for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
            if (!running) break;
            tickServer();
            tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
            else next = System.nanoTime();
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    private void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : playerList.getPlayers()) {
            ChunkPos center = ChunkPos.containing(player.blockPosition());
            for (int x = -ChunkMap.VIEW_DISTANCE; x <= ChunkMap.VIEW_DISTANCE; x++) {
                for (int z = -ChunkMap.VIEW_DISTANCE; z <= ChunkMap.VIEW_DISTANCE; z++) {
                    player.level().loadChunk(new ChunkPos(center.x() + x, center.z() + z));
                }
            }
        }
        tracker.tick(levels.values(), playerList.getPlayers());
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Runs one console line on the server thread and waits for it. A line ending in a Tab prints
     * the completions for what precedes it.
     */
    public void runConsoleLine(String line) {
        if (!running) return;
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                if (line.endsWith("\t")) {
                    List<String> options = commands.complete(createCommandSourceStack(), line.substring(0, line.length() - 1));
                    print("completions: " + (options.isEmpty() ? "(none)" : String.join(", ", options)));
                } else if (!line.isBlank()) {
                    commands.performPrefixedCommand(createCommandSourceStack(), line.strip());
                }
            } finally {
                done.complete(null);
            }
        });
        done.join();
    }

    /** Fires SERVER_STOPPING and ends the loop after the current tick. */
    public void halt() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        running = false;
        print("Server stopped.");
    }

    public boolean isRunning() { return running; }

    /** The console: operator level 4, at world spawn in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), new Vec3(0, 64, 0), null);
    }

    public void print(String line) {
        out.println(line);
    }

    public HolderLookup.Provider registryAccess() { return registryAccess; }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public ServerLevel overworld() { return levels.values().iterator().next(); }

    public PlayerList getPlayerList() { return playerList; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public ChunkMap getTracker() { return tracker; }

    public long[] getTickTimesNanos() { return tickTimesNanos; }
}
