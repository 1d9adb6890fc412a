// Stand-in for Minecraft's HoverEvent; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

/**
 * What a player sees when hovering over a piece of chat text.
 */
public interface HoverEvent {
    /** Shows a text tooltip. */
    record ShowText(Component value) implements HoverEvent {}
}
