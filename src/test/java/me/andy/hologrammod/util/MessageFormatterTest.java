/*
 * Tests MessageFormatter.parseSingleLine by rendering its result with TextRenderer into brace
 * notation, where {style|text} is a styled run and bare text is unstyled.
 */
package me.andy.hologrammod.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.network.chat.TextRenderer;

import org.junit.jupiter.api.Test;

/** Covers MessageFormatter markup parsing: colours, hovers, clicks, heads and sprite fallbacks. */
class MessageFormatterTest {

    private static String render(String raw) {
        return TextRenderer.render(MessageFormatter.parseSingleLine(raw, null, false));
    }

    @Test
    void hexAndLegacyCodesKeepFormatUntilReset() {
        // &l placed before &c still yields red bold, so the colour code does not clear formatting;
        // only &r does.
        assertEquals("{#55FFFF|Hi }{red bold|Bold}Plain", render("&#55FFFFHi &l&cBold&rPlain"));
    }

    @Test
    void hoverAndClickAttachToPreviousSegmentOnly() {
        // {lost} follows a colour code with no text before it, so it attaches to nothing and is
        // dropped.
        assertEquals("{hover=(Tip) click=run_command:/spawn|Go} {green|X}",
                render("Go{Tip}<action:run_command,/spawn> &a{lost}X"));
    }

    @Test
    void headAndSpriteTokens() {
        assertEquals("[#@%player%] [coin] [head:Steve]", render("[#@%player%] [#coin] [##@Steve]"));
    }

    @Test
    void bracketThatStartsNoTokenStaysAsText() {
        // A bracket that opens no known token, like [1] or the unclosed [x, stays as plain text.
        assertEquals("Rules: [1] [head:Steve][x", render("Rules: [1] [##@Steve][x"));
    }
}
