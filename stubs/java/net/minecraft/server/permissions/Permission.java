// Stand-in for Minecraft's Permission; written for hologrammod's test host, not the game's code.
package net.minecraft.server.permissions;

/**
 * Something a command source may be allowed to do.
 */
public interface Permission {
    /**
     * Allowed from the given operator level up.
     */
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
