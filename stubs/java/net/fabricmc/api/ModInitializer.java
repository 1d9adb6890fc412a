// Stand-in for Fabric Loader's ModInitializer; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.api;

/**
 * A "main" entrypoint: run once when the mod loads, before the server starts.
 */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
