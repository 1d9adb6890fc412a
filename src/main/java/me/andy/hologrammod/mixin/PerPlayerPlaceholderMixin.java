package me.andy.hologrammod.mixin;

import java.util.ArrayList;
import java.util.List;

import me.andy.hologrammod.logic.HologramManager;
import me.andy.hologrammod.logic.HologramRawTextRegistry;
import me.andy.hologrammod.logic.PerPlayerTextCache;
import me.andy.hologrammod.util.MessageFormatter;
import me.andy.hologrammod.util.PlaceholderResolver;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Intercepts outgoing packets at {@link ServerCommonPacketListenerImpl#send}
 * and replaces {@link ClientboundSetEntityDataPacket} instances whose hologram
 * raw text contains a player placeholder with a personalised copy.
 *
 * Only packets sent through a {@link ServerGamePacketListenerImpl} with a
 * non-null player are touched; all other traffic passes through unchanged.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class PerPlayerPlaceholderMixin {

    // ── Hook: outgoing packet filter ─────────────────────────────────────────

    @ModifyVariable(
        method = "send(Lnet/minecraft/network/protocol/Packet;)V",
        at     = @At("HEAD"),
        argsOnly = true
    )
    private Packet<?> hologrammod_personaliseEntityData(Packet<?> packet) {
        // The cast to Object is needed because the mixin class is not a
        // ServerGamePacketListenerImpl at compile time. Other listener types have no player and
        // pass through unchanged.
        if (!((Object) this instanceof ServerGamePacketListenerImpl gameListener)) return packet;
        ServerPlayer player = gameListener.player;
        if (player == null) return packet;

        // ── Case A: standalone ClientboundSetEntityDataPacket ────────────────
        if (packet instanceof ClientboundSetEntityDataPacket dataPacket) {
            // The registry is keyed by entity id; unregistered entities pass through untouched.
            String rawLine = HologramRawTextRegistry.getRaw(dataPacket.id());
            if (rawLine == null) return packet;
            if (!HologramRawTextRegistry.containsPlayerPlaceholder(rawLine)) return packet;
            ClientboundSetEntityDataPacket personalised =
                    buildPersonalisedPacket(dataPacket, rawLine, player);
            // A null result means no personalised copy was made, so the packet queued by the
            // caller goes out.
            return personalised != null ? personalised : packet;
        }

        // ── Case B: ClientboundBundlePacket ──────────────────────────────────
        if (packet instanceof ClientboundBundlePacket bundle) {
            // Bundles get their own path because their data packets are nested, and that path can
            // also resync the registry on a miss.
            return personaliseBundlePacket(bundle, player);
        }

        return packet;
    }

    // ── Helper: build a personalised ClientboundSetEntityDataPacket ──────────

    /**
     * Resolves the placeholders in {@code rawLine} for this player and returns a
     * new packet with the personalised {@link Component}. Returns {@code null} if
     * no Component slot is found.
     */
    private static ClientboundSetEntityDataPacket buildPersonalisedPacket(
            ClientboundSetEntityDataPacket dataPacket,
            String rawLine,
            ServerPlayer player) {

        String resolved   = PlaceholderResolver.resolve(rawLine, player.level().getServer(), player);
        String playerUuid = player.getUUID().toString();

        // The cache is keyed by player UUID plus entity id, so each player's last text is tracked
        // per hologram. A text sent before is still personalised: the packet going out carries the
        // shared text, which would otherwise replace the player's own.
        PerPlayerTextCache.put(playerUuid, dataPacket.id(), resolved);

        HolderLookup.Provider reg = player.level().registryAccess();
        Component personalised = MessageFormatter.parseSingleLine(resolved, reg, false);

        List<SynchedEntityData.DataValue<?>> original = dataPacket.packedItems();
        // A packet with no data values has nothing to swap.
        if (original == null || original.isEmpty()) return null;

        List<SynchedEntityData.DataValue<?>> modified = new ArrayList<>(original.size());
        boolean swapped = false;
        for (SynchedEntityData.DataValue<?> value : original) {
            // Only the first COMPONENT-typed value is replaced; any later ones are copied as they
            // are.
            if (!swapped && value.serializer() == EntityDataSerializers.COMPONENT) {
                // The serializer check above ensures this value holds a Component.
                @SuppressWarnings("unchecked")
                SynchedEntityData.DataValue<Component> typed =
                        (SynchedEntityData.DataValue<Component>) value;
                modified.add(new SynchedEntityData.DataValue<>(
                        typed.id(),
                        EntityDataSerializers.COMPONENT,
                        personalised
                ));
                swapped = true;
            } else {
                modified.add(value);
            }
        }
        // With no COMPONENT value found, null tells the caller to keep the original packet.
        return swapped ? new ClientboundSetEntityDataPacket(dataPacket.id(), modified) : null;
    }

    // ── Helper: personalise ClientboundBundlePacket sub-packets ──────────────

    /**
     * Iterates the bundle's sub-packets and personalises any
     * {@link ClientboundSetEntityDataPacket} entries that belong to holograms
     * with player placeholders.
     *
     * <p>If an entity ID is not yet in the raw-text registry but belongs to a
     * live hologram, the registry is resynced from the world and queried again.
     * Returns the original bundle if nothing was changed.</p>
     */
    private static Packet<?> personaliseBundlePacket(
            ClientboundBundlePacket bundle,
            ServerPlayer player) {

        // subPackets() is only iterated, so it is copied into a list first to size the rebuilt
        // list.
        List<Packet<? super ClientGamePacketListener>> subList = new ArrayList<>();
        for (Packet<? super ClientGamePacketListener> sub : bundle.subPackets()) {
            subList.add(sub);
        }

        boolean anyChanged = false;
        List<Packet<? super ClientGamePacketListener>> rebuilt = new ArrayList<>(subList.size());

        for (Packet<? super ClientGamePacketListener> sub : subList) {
            if (sub instanceof ClientboundSetEntityDataPacket dataPacket) {
                int entityId = dataPacket.id();

                // Fast path: registry already knows about this entity
                String rawLine = HologramRawTextRegistry.getRaw(entityId);

                // Self-heal: if not found, check if it's a live hologram we haven't
                // registered yet.
                if (rawLine == null && tryResyncIfHologram(entityId, player)) {
                    // Re-query only after a resync actually ran.
                    rawLine = HologramRawTextRegistry.getRaw(entityId);
                }

                if (rawLine != null && HologramRawTextRegistry.containsPlayerPlaceholder(rawLine)) {
                    ClientboundSetEntityDataPacket personalised =
                            buildPersonalisedPacket(dataPacket, rawLine, player);
                    if (personalised != null) {
                        rebuilt.add(personalised);
                        anyChanged = true;
                        continue;
                    }
                }
            }
            // Non-data packets and non-hologram entities are kept in their original
            // order.
            rebuilt.add(sub);
        }

        // The original bundle instance is returned when nothing changed, avoiding a needless
        // rebuild.
        return anyChanged ? new ClientboundBundlePacket(rebuilt) : bundle;
    }

    // ── Helper: detect live holograms that aren't in the registry yet ─────────

    /**
     * If {@code entityId} belongs to a live hologram TextDisplay, triggers a
     * full registry resync so a subsequent
     * {@link HologramRawTextRegistry#getRaw(int)} call can succeed.
     *
     * @return {@code true} if a resync was performed (caller should re-query)
     */
    private static boolean tryResyncIfHologram(int entityId, ServerPlayer player) {
        // Any exception during the lookup counts as "not a hologram", so send is never aborted
        // from here.
        try {
            Entity entity = player.level().getEntity(entityId);
            if (!(entity instanceof Display.TextDisplay td)) return false;
            // Only the hologrammod_immortal tag triggers a resync; holoscore_immortal displays do
            // not.
            if (!td.entityTags().contains(HologramManager.HOLO_TAG)) return false;

            // This resyncs the whole registry from the player's level, once for every unregistered
            // tagged entity met in a bundle.
            HologramManager.syncRegistryFromWorld(player.level());
            return true;
        } catch (Exception ignored) {
            // Any lookup failure is treated as "not a hologram"
        }
        return false;
    }
}
