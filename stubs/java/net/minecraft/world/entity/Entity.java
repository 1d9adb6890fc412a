// Stand-in for Minecraft's Entity; written for hologrammod's test host, not the game's code.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level: an id, a UUID, tags, a position and the data its viewers are sent.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new LinkedHashSet<>();
    protected final SynchedEntityData entityData = new SynchedEntityData();
    protected ServerLevel level;
    public boolean noPhysics;
    private boolean noGravity;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;

    protected Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Set<String> entityTags() { return tags; }

    public boolean addTag(String tag) { return tags.add(tag); }

    public ServerLevel level() { return level; }

    public SynchedEntityData getEntityData() { return entityData; }

    /**
     * Kept in a plain field, not in synched data as in Minecraft, so viewers are never sent it.
     */
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public boolean isRemoved() { return removed; }

    /** Removes the entity from its level for good. */
    public void discard() {
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
    }
}
