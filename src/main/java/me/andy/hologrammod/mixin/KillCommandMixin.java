/*
 * Removes every entity carrying either immortal tag from the victims handed to the kill command
 * before its body runs, so those entities survive /kill. Only tags are checked, not entity type.
 */
package me.andy.hologrammod.mixin;

import java.util.Collection;
import java.util.stream.Collectors;

import net.minecraft.server.commands.KillCommand;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Prevents {@code /kill} from destroying hologram TextDisplay entities.
 */
@Mixin(KillCommand.class)
public class KillCommandMixin {

    private static final String HOLO_TAG      = "hologrammod_immortal";
    private static final String HOLOSCORE_TAG = "holoscore_immortal";

    /**
     * At HEAD with argsOnly, the returned collection replaces the kill method's Collection
     * argument.
     */
    @ModifyVariable(
        method = "kill",
        at     = @At("HEAD"),
        argsOnly = true
    )
    private static Collection<? extends Entity> filterHologramEntities(
            Collection<? extends Entity> victims) {
        // Builds a new list instead of changing victims; if every victim is tagged, kill receives
        // an empty list.
        return victims.stream()
                .filter(e -> !e.entityTags().contains(HOLO_TAG)
                          && !e.entityTags().contains(HOLOSCORE_TAG))
                .collect(Collectors.toList());
    }
}
