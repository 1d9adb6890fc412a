/*
 * Client entrypoint that performs no client-side setup.
 */
package me.andy.hologrammod.client;

import net.fabricmc.api.ClientModInitializer;

public class HologrammodClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {

    }
}
