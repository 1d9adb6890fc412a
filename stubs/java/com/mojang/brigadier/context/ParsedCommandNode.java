// Stand-in for Brigadier's ParsedCommandNode; written for hologrammod's test host, not the real library.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/**
 * A tree node that matched part of the input, with the span it matched.
 */
public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    public CommandNode<S> getNode() { return node; }

    public StringRange getRange() { return range; }
}
