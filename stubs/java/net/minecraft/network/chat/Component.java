// Stand-in for Minecraft's Component; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

import java.util.List;

/**
 * A tree of chat text: a node's own part, its style, and the sibling components that follow it.
 */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: own text, then every sibling's string, depth first. */
    String getString();

    /** A deep copy that can be changed without touching this one. */
    MutableComponent copy();
}
