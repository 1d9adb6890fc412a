// Stand-in for Fabric API's FabricDataGenerator; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the packs a data generation run writes; a pack writes one file per provider added.
 */
public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public List<Pack> getPacks() {
        return packs;
    }

    /**
     * One output pack; the mod adds no providers to it.
     */
    public static class Pack {
    }
}
