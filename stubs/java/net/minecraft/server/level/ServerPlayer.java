// Stand-in for Minecraft's ServerPlayer; written for hologrammod's test host, not the game's code.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.food.FoodData;

/**
 * A connected player: name, offline-mode UUID, position, health, food, experience, game mode,
 * operator level and connection.
 */
public class ServerPlayer extends Entity {
    private final MinecraftServer server;
    private final String name;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public int experienceLevel;
    public float experienceProgress;
    private final FoodData foodData = new FoodData();
    private float health = 20.0f;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.PLAYER, level);
        this.server = server;
        this.name = name;
        this.uuid = offlineUuid(name);
        this.connection = new ServerGamePacketListenerImpl(server, this, 0);
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer getServer() { return server; }

    public Component getName() { return Component.literal(name); }

    public Component getDisplayName() { return Component.literal(name); }

    public float getHealth() { return health; }

    /**
     * Fixed at 20 here; Minecraft reads max health from the player's max-health attribute, which
     * can change.
     */
    public float getMaxHealth() { return 20.0f; }

    public FoodData getFoodData() { return foodData; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(PermissionLevel.byId(permissionLevel));
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        setPos(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        // Y_ROT and X_ROT in relatives are not applied, so the angles are always set as given,
        // unlike Minecraft, which adds them to the current rotation; resetCamera is ignored.
        setRot(yRot, xRot);
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), this);
    }
}
