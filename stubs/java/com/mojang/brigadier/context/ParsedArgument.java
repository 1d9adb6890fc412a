// Stand-in for Brigadier's ParsedArgument; written for hologrammod's test host, not the real library.
package com.mojang.brigadier.context;

/**
 * An argument value together with the part of the input it was read from.
 */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() { return range; }

    public T getResult() { return result; }
}
