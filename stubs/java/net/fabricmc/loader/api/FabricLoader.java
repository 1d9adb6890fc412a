// Stand-in for Fabric Loader's FabricLoader; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * The loader's view of the game folder.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The {@code config} folder inside the folder the server runs in. */
    Path getConfigDir();
}
