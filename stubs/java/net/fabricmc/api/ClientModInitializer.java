// Stand-in for Fabric Loader's ClientModInitializer; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.api;

/**
 * A "client" entrypoint; a dedicated server never runs it.
 */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
