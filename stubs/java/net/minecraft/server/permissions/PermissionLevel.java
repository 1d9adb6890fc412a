// Stand-in for Minecraft's PermissionLevel; written for hologrammod's test host, not the game's code.
package net.minecraft.server.permissions;

/**
 * Operator levels 0 to 4.
 */
public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public int id() {
        return ordinal();
    }

    /** Levels past the ends are clamped to them. */
    public static PermissionLevel byId(int id) {
        return values()[Math.max(0, Math.min(OWNERS.ordinal(), id))];
    }
}
