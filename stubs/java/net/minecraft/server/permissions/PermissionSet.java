// Stand-in for Minecraft's PermissionSet; written for hologrammod's test host, not the game's code.
package net.minecraft.server.permissions;

/**
 * What one command source may do.
 */
@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** Everything up to the given operator level. */
    static PermissionSet forLevel(PermissionLevel level) {
        return permission -> permission instanceof Permission.HasCommandLevel needed
                && level.id() >= needed.level().id();
    }
}
