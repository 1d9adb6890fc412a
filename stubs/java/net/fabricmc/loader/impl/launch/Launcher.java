// Stand-in for Fabric Loader's server launcher; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Starts a server with the mod: reads {@code fabric.mod.json}, registers the mixin configs it names
 * with the Mixin library, loads the game and mod classes through a {@link TransformingClassLoader}
 * so the mixins are applied, then runs the {@code main} entrypoints and starts the server.
 *
 * <p>{@code main} drives that server from standard input: one console line per input line; the
 * end of the input stops the server as {@code stop} does.
 */
public final class Launcher {
    private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
    private static IMixinTransformer transformer;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Predicate<String> console = start(Path.of("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.test(line)) {
            // each line has run by the time test returns
        }
        console.test("stop");
        System.exit(0);
    }

    /**
     * Starts a server whose folder is gameDir and whose output goes to out. The returned console
     * runs one line and tells whether the server is still running. Every call gets fresh game and
     * mod classes; the mixins are set up once per JVM.
     */
    @SuppressWarnings("unchecked")
    public static Predicate<String> start(Path gameDir, PrintStream out) throws Exception {
        JsonObject mod;
        try (Reader reader = new InputStreamReader(resource("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        setUpMixins(strings(mod.getAsJsonArray("mixins")));
        List<String> entrypoints = strings(mod.getAsJsonObject("entrypoints").getAsJsonArray("main"));
        ClassLoader loader = new TransformingClassLoader(Launcher.class.getClassLoader());
        return (Predicate<String>) loader.loadClass("net.fabricmc.loader.impl.FabricLoaderImpl")
                .getMethod("boot", Path.class, PrintStream.class, List.class)
                .invoke(null, gameDir, out, entrypoints);
    }

    private static synchronized void setUpMixins(List<String> configs) {
        if (transformer != null) return;
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        // Mixins are only selected once the environment has reached the DEFAULT phase.
        HostMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = HostMixinService.createTransformer();
    }

    /** Game and mod classes go through the Mixin transformer once per JVM; later loaders reuse the result. */
    static byte[] transform(String name, byte[] bytes) {
        return TRANSFORMED.computeIfAbsent(name, n -> transformer.transformClassBytes(n, n, bytes));
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("Missing resource " + name);
        return in;
    }

    private static List<String> strings(Iterable<JsonElement> array) {
        List<String> list = new ArrayList<>();
        if (array != null) array.forEach(e -> list.add(e.getAsString()));
        return list;
    }
}
