// Stand-in for Minecraft's Objective; written for hologrammod's test host, not the game's code.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * A scoreboard objective: its name and the name it is shown under.
 */
public class Objective {
    private final String name;
    private final Component displayName;

    public Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }
}
