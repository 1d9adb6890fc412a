// Stand-in for Fabric Loader's class loader; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Loads the game, Fabric, Brigadier, the mod and the optional mods itself, passing each class
 * through the Mixin transformer; everything else (the JDK, Mixin, libraries, this launcher) comes
 * from the parent.
 */
final class TransformingClassLoader extends ClassLoader {
    private static final List<String> OWN_PREFIXES = List.of("net.minecraft.", "net.fabricmc.", "com.mojang.",
            "me.andy.", "eu.pb4.");

    static {
        registerAsParallelCapable();
    }

    TransformingClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    private static boolean isOwn(String name) {
        return !name.startsWith("net.fabricmc.loader.impl.launch.") && OWN_PREFIXES.stream().anyMatch(name::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = Launcher.transform(name, readClass(name));
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    static byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
