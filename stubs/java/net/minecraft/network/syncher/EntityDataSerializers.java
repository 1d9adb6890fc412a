// Stand-in for Minecraft's EntityDataSerializers; written for hologrammod's test host, not the game's code.
package net.minecraft.network.syncher;

import net.minecraft.network.chat.Component;

/**
 * The value kinds the stand-in entities sync to players.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Component> COMPONENT = new EntityDataSerializer<>("component");

    private EntityDataSerializers() {}
}
