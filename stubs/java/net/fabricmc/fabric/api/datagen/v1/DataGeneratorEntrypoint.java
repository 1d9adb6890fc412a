// Stand-in for Fabric API's DataGeneratorEntrypoint; written for hologrammod's test host, not Fabric's code.
package net.fabricmc.fabric.api.datagen.v1;

/**
 * A "fabric-datagen" entrypoint, run only by a data generation run.
 */
@FunctionalInterface
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
