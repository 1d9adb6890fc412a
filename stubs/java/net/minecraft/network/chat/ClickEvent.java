// Stand-in for Minecraft's ClickEvent; written for hologrammod's test host, not the game's code.
package net.minecraft.network.chat;

import java.net.URI;

/**
 * What happens when a player clicks a piece of chat text.
 */
public interface ClickEvent {
    /** The action's name as written in JSON, e.g. {@code "run_command"}. */
    String action();

    /** The action's argument as text. */
    String value();

    /** Runs a command as the clicking player. */
    record RunCommand(String command) implements ClickEvent {
        public String action() { return "run_command"; }

        public String value() { return command; }
    }

    /** Puts a command into the player's chat box. */
    record SuggestCommand(String command) implements ClickEvent {
        public String action() { return "suggest_command"; }

        public String value() { return command; }
    }

    /** Opens a web address. */
    record OpenUrl(URI uri) implements ClickEvent {
        public String action() { return "open_url"; }

        public String value() { return uri.toString(); }
    }

    /** Copies text to the player's clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
        public String action() { return "copy_to_clipboard"; }
    }
}
