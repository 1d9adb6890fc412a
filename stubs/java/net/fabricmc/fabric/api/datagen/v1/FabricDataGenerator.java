// Stand-in for Fabric API's FabricDataGenerator; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.fabric.api.datagen.v1;

/**
 * Hands out the packs a data generation run writes; a pack writes one file per provider added.
 */
public class FabricDataGenerator {
    public Pack createPack() {
        return new Pack();
    }

    /**
     * One output pack; the mod adds no providers to it.
     */
    public static class Pack {
    }
}
