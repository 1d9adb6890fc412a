package me.andy.hologrammod.mixin;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the periodic entity-data updates that {@link ServerEntity}
 * sends for hologram TextDisplay entities (those carrying the
 * {@code hologrammod_immortal} or {@code holoscore_immortal} tag) by
 * pushing their {@code updateInterval} to {@link Integer#MAX_VALUE}.
 */
@Mixin(ServerEntity.class)
public class HologramDisplayUpdateIntervalMixin {

    @Shadow private Entity entity;
    @Mutable
    @Shadow private int updateInterval;

    /**
     * TAIL runs after the constructor has assigned entity and updateInterval, so the check sees
     * the real entity and the vanilla value cannot overwrite ours.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void hologrammod$suppressPeriodicUpdates(CallbackInfo ci) {
        // Only TextDisplays with one of the two tags are changed; every other entity keeps its
        // vanilla interval.
        if (!(entity instanceof Display.TextDisplay)) return;
        if (entity.entityTags().contains("hologrammod_immortal")||entity.entityTags().contains("holoscore_immortal")) {
            this.updateInterval = Integer.MAX_VALUE;
        }
    }
}
