// Stand-in for Brigadier's Suggestions; written for hologrammod's test host, not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A set of completions covering one span of the input.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = List.copyOf(suggestions);
    }

    public StringRange getRange() { return range; }

    public List<Suggestion> getList() { return suggestions; }

    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Combines all suggestions, widened to one common span, sorted by text without duplicates. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestions suggestions : input) {
            for (Suggestion suggestion : suggestions.getList()) {
                start = Math.min(start, suggestion.getRange().getStart());
                end = Math.max(end, suggestion.getRange().getEnd());
            }
        }
        if (start > end) return EMPTY;
        StringRange range = StringRange.between(start, end);
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestions suggestions : input) {
            for (Suggestion suggestion : suggestions.getList()) {
                StringRange own = suggestion.getRange();
                // Pad with the surrounding input so every suggestion replaces the same span.
                String text = command.substring(start, own.getStart()) + suggestion.getText()
                        + command.substring(own.getEnd(), end);
                byText.putIfAbsent(text, new Suggestion(range, text));
            }
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort(Comparator.comparing(Suggestion::getText));
        return new Suggestions(range, list);
    }
}
