package me.andy.hologrammod.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.hologrammod.Hologrammod;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Parses raw config markup strings and converts them to Components.
 *
 * <p>Tokenizer:
 * <ol>
 *   <li>{@code &#RRGGBB}                                    → hex color</li>
 *   <li>{@code &[0-9a-fk-orA-FK-OR]}                       → legacy color / format</li>
 *   <li>{@code [##@player]}                                 → inline head sprite only</li>
 *   <li>{@code [#@player]}                                  → head sprite followed by name</li>
 *   <li>{@code [@player]}                                   → name-only (no head)</li>
 *   <li>{@code [#playerhead:name]} / {@code [#playerhead]}  → player head sprite</li>
 *   <li>{@code [#spriteid]}                                 → arbitrary sprite by alias/raw ID</li>
 *   <li>{@code {hover text}}                                → tooltip on previous element</li>
 *   <li>{@code <action:type,value>}                         → click event on previous element</li>
 *   <li>plain text (no special chars)                       → plain text</li>
 * </ol>
 */
public final class MessageFormatter {

    /**
     * Alternative order matters: "[##@" must be tried before "[#@" and "[@", and "[#playerhead"
     * before the generic "[#...]" group, or the shorter forms would capture them. Plain text
     * excludes '&', '{', '<' and '[', so '&', '{' or '<' that starts no valid token matches
     * nothing and find() skips it (e.g. "&z" renders as "z"); a '[' that starts no token is
     * matched alone as plain text (e.g. "[1]"). The first '}' ends a hover and '>' cannot appear
     * in an action value.
     */
    private static final Pattern TOKENIZER = Pattern.compile(
            "(?:&#([0-9a-fA-F]{6}))"                      + // 1:  hex color RRGGBB
            "|(?:&([0-9a-fk-orA-FK-OR]))"                 + // 2:  legacy code letter
            "|(\\[##@([a-zA-Z0-9_%]{0,32})\\])"           + // 3+4: head only    [##@player]
            "|(\\[#@([a-zA-Z0-9_%]{0,32})\\])"            + // 5+6: head + name  [#@player]
            "|(\\[@([a-zA-Z0-9_]{0,16})\\])"              + // 7+8: name-only    [@player]
            "|(\\[#playerhead(?::([a-zA-Z0-9_]{1,16}))?\\])"  + // 9+10: [#playerhead:name]
            "|(?:\\[#([a-zA-Z0-9_/.:+|-]+?)\\])"          + // 11:  [#alias] or [#ns:rawId]
            "|(\\{(.*?)\\})"                               + // 12+13: {hover text}
            "|(<action:(\\w+),([^>]*?)>)"                 + // 14+15+16: <action:type,value>
            "|([^&{<\\[]+|\\[)"                             // 17:  plain text run, or a lone '['
    );

    private MessageFormatter() {}

    // ─── Public API ───────────────────────────────────────────────────────────

    /**
     * Parses a list of raw lines into rendered Components for display.
     *
     * @param rawLines list of raw markup strings from config
     * @param registryLookup registry lookup used to build sprites (may be null)
     * @return one Component per raw line
     */
    public static List<Component> formatLines(List<String> rawLines, HolderLookup.Provider registryLookup) {
        // A null list gives an empty list; a null or empty element gives an empty literal, so the
        // output has one entry per input line.
        List<Component> result = new ArrayList<>();
        if (rawLines == null) return result;
        for (String line : rawLines) {
            result.add(parseSingleLine(line, registryLookup, false));
        }
        return result;
    }

    /**
     * lastInteractive is the component a following {hover} or <action> attaches to. Style codes
     * and actions reset it to null, so a tooltip written right after a color code attaches to
     * nothing. With isParsingHover true, hover and action tokens are dropped, which stops
     * recursion inside tooltips.
     */
    public static MutableComponent parseSingleLine(String rawLine, HolderLookup.Provider registryLookup, boolean isParsingHover) {
        MutableComponent base = Component.literal("");
        if (rawLine == null || rawLine.isEmpty()) return base;

        Matcher m = TOKENIZER.matcher(rawLine);

        Style currentStyle = Style.EMPTY;
        MutableComponent lastInteractive = null;
        StringBuilder pendingPlain = new StringBuilder();

        while (m.find()) {
            String hex          = m.group(1);
            String legacyCode   = m.group(2);
            String headOnlyToken = m.group(3);
            String headIconName = m.group(4);   // [##@player] body
            String headAndNameToken = m.group(5);
            String headIconAndNameStr = m.group(6); // [#@player] body
            String nameOnlyToken = m.group(7);
            String nameOnlyStr  = m.group(8);   // [@player] body
            String playerheadToken = m.group(9);
            String playerheadName = m.group(10);
            String spriteName   = m.group(11);
            String hoverFull    = m.group(12);
            String hoverInner   = m.group(13);
            String actionFull   = m.group(14);
            String actionType   = m.group(15);
            String actionVal    = m.group(16);
            String plain        = m.group(17);

            // Flush pending plain text before non-plain tokens change style
            boolean isStyleOrStructural = hex != null || legacyCode != null
                    || headOnlyToken != null || headAndNameToken != null || nameOnlyToken != null
                    || playerheadToken != null || spriteName != null
                    || hoverFull != null || actionFull != null;

            // Buffered text must take the style that was active when it was written, before a
            // color code changes it. The flushed segment also becomes the target, so "text{tip}"
            // puts the tooltip on "text".
            if (isStyleOrStructural && pendingPlain.length() > 0) {
                lastInteractive = flushPlain(pendingPlain, currentStyle, base);
            }

            if (hex != null) {
                // Hex color
                try {
                    // The regex already limits this to six hex digits. If parsing still fails, the
                    // previous color stays and only a warning is logged.
                    currentStyle = currentStyle.withColor(TextColor.parseColor("#" + hex).getOrThrow());
                } catch (Exception ex) {
                    Hologrammod.LOGGER.warn("[HologramMod] Bad hex color: #{}", hex);
                }
                // A style change ends the target, so a later {hover} cannot reach the text before
                // the color code.
                lastInteractive = null;

            } else if (legacyCode != null) {
                // Legacy color / format
                char code = legacyCode.toLowerCase().charAt(0);
                // "&r" clears color and every format flag together.
                if (code == 'r') {
                    currentStyle = Style.EMPTY;
                } else {
                    ChatFormatting cf = ChatFormatting.getByCode(code);
                    // applyFormatting keeps bold, italic and similar flags when a color is set.
                    // Only "&r" removes them.
                    if (cf != null) currentStyle = applyFormatting(currentStyle, cf);
                }
                lastInteractive = null;

            } else if (headOnlyToken != null) {
                // [##@playername] – player head sprite only; a body still containing '%' is kept as literal text
                if (headIconName != null && headIconName.contains("%")) {
                    // A '%' here means a placeholder was left unresolved (e.g. no player context).
                    // The token is shown as written, in the current style.
                    MutableComponent literal = Component.literal("[##@" + headIconName + "]").setStyle(currentStyle);
                    base.append(literal);
                    lastInteractive = literal;
                } else {
                    MutableComponent headSprite = AtlasSpriteHelper.buildPlayerHeadComponent(nullIfBlank(headIconName), true, registryLookup);
                    // An empty style keeps the current color from tinting the head sprite.
                    headSprite.setStyle(Style.EMPTY);
                    base.append(headSprite);
                    lastInteractive = headSprite;
                }

            } else if (headAndNameToken != null) {
                // [#@playername] – player head + name; a body still containing '%' is kept as literal text
                if (headIconAndNameStr != null && headIconAndNameStr.contains("%")) {
                    MutableComponent literal = Component.literal("[#@" + headIconAndNameStr + "]").setStyle(currentStyle);
                    base.append(literal);
                    lastInteractive = literal;
                } else {
                    // A blank body shows "unknown", whereas "[##@]" passes null to the sprite
                    // helper.
                    String pName = blankToUnknown(headIconAndNameStr);
                    MutableComponent result;
                    // Both branches build the same shape: an unstyled head, then a space and the
                    // name in the current style.
                    if (!isParsingHover) {
                        result = buildHeadAndName(pName, currentStyle, registryLookup);
                    } else {
                        MutableComponent icon = AtlasSpriteHelper.buildPlayerHeadComponent(pName, true, registryLookup);
                        result = Component.empty()
                                .append(icon.setStyle(Style.EMPTY))
                                .append(Component.literal(" " + pName).setStyle(currentStyle));
                    }
                    base.append(result);
                    // The wrapper is the target, so a tooltip or click covers both the head and
                    // the name.
                    lastInteractive = result;
                }

            } else if (nameOnlyToken != null) {
                // [@playername] – player name only (no head sprite)
                String pName = blankToUnknown(nameOnlyStr);
                // The body here allows at most 16 characters and no '%'. Anything else does not
                // match this token.
                MutableComponent namePart = Component.literal(pName).setStyle(currentStyle);
                base.append(namePart);
                lastInteractive = namePart;

            } else if (playerheadToken != null) {
                // [#playerhead] or [#playerhead:name]
                // Unlike "[##@...]", this head takes currentStyle (see the next line).
                MutableComponent headSprite = AtlasSpriteHelper.buildPlayerHeadComponent(nullIfBlank(playerheadName), true, registryLookup);
                headSprite.setStyle(currentStyle);
                base.append(headSprite);
                lastInteractive = headSprite;

            } else if (spriteName != null) {
                // [#alias] or [#ns:rawId] – arbitrary sprite lookup
                if (pendingPlain.length() > 0)
                    lastInteractive = flushPlain(pendingPlain, currentStyle, base);
                // Without a registry, the id is shown as bracketed text, e.g. "[#coin]" renders as
                // "[coin]".
                if (registryLookup != null) {
                    MutableComponent sprite = AtlasSpriteHelper.buildSpriteComponent(spriteName, registryLookup);
                    sprite.setStyle(currentStyle);
                    base.append(sprite);
                    lastInteractive = sprite;
                } else {
                    // No registry yet – placeholder text
                    MutableComponent fallback = Component.literal("[" + spriteName + "]").setStyle(currentStyle);
                    base.append(fallback);
                    lastInteractive = fallback;
                }

            } else if (hoverInner != null && !isParsingHover) {
                // {hover text} – attach tooltip to previous interactive component
                if (lastInteractive != null) {
                    // The tooltip is parsed with isParsingHover=true, so actions and hovers
                    // written inside it are dropped.
                    MutableComponent hoverComp = parseSingleLine(hoverInner, registryLookup, true);
                    // A hover with no target (line start, or after a style code or action) is
                    // discarded. The target is left unchanged, so a following <action> still
                    // applies to the same element.
                    lastInteractive.setStyle(lastInteractive.getStyle()
                            .withHoverEvent(new HoverEvent.ShowText(hoverComp)));
                }
                // lastInteractive unchanged

            } else if (actionType != null && !isParsingHover) {
                // <action:type,value> – attach click event to previous interactive component
                if (lastInteractive != null) {
                    // An unknown type or an unusable value returns null and adds nothing.
                    ClickEvent ce = buildClickEvent(actionType, actionVal);
                    if (ce != null)
                        lastInteractive.setStyle(lastInteractive.getStyle().withClickEvent(ce));
                }
                // Only one action per element: anything after it needs a new element first.
                lastInteractive = null;

            } else if (plain != null) {
                // Plain text – buffer it
                pendingPlain.append(plain);
            }
        }

        // Flush any remaining plain text
        if (pendingPlain.length() > 0)
            flushPlain(pendingPlain, currentStyle, base);

        // base is an empty root literal; every segment is appended to it as a sibling.
        return base;
    }

    private static MutableComponent buildHeadAndName(String playerName, Style style, HolderLookup.Provider registryLookup) {
        // Create custom head component: flat head-only sprite, then space + name.
        MutableComponent icon = AtlasSpriteHelper.buildPlayerHeadComponent(playerName, true, registryLookup);
        icon.setStyle(Style.EMPTY); // reset formatting for the icon so it isn't colored by text
        MutableComponent namePart = Component.literal(" " + playerName).setStyle(style);
        return Component.empty().append(icon).append(namePart);
    }

    /**
     * Empties the buffer and returns the new segment so the caller can make it the target.
     */
    private static MutableComponent flushPlain(StringBuilder buf, Style style, MutableComponent parent) {
        MutableComponent seg = Component.literal(buf.toString()).setStyle(style);
        parent.append(seg);
        buf.setLength(0);
        return seg;
    }

    private static Style applyFormatting(Style style, ChatFormatting cf) {
        // Color codes replace only the color. RESET never arrives here, because "&r" is handled
        // earlier.
        if (cf.isColor()) return style.withColor(cf);
        return switch (cf) {
            case BOLD         -> style.withBold(true);
            case ITALIC       -> style.withItalic(true);
            case UNDERLINE    -> style.withUnderlined(true);
            case STRIKETHROUGH -> style.withStrikethrough(true);
            case OBFUSCATED   -> style.withObfuscated(true);
            default           -> style;
        };
    }

    /**
     * actionType is "\w+" from the tokenizer. A malformed URL makes URI.create throw, which is
     * caught and logged, so the click is skipped.
     */
    private static ClickEvent buildClickEvent(String actionType, String value) {
        if (value == null) return null;
        try {
            return switch (actionType.toLowerCase().trim()) {
                case "run_command"       -> new ClickEvent.RunCommand(value);
                case "suggest_command"   -> new ClickEvent.SuggestCommand(value);
                case "open_url"          -> new ClickEvent.OpenUrl(URI.create(ensureScheme(value)));
                case "copy_to_clipboard" -> new ClickEvent.CopyToClipboard(value);
                default                  -> null;
            };
        } catch (Exception e) {
            Hologrammod.LOGGER.warn("[HologramMod] Could not build ClickEvent for '{}': {}",
                    value, e.getMessage());
            return null;
        }
    }

    private static String ensureScheme(String url) {
        if (url == null) return "";
        url = url.trim();
        if (url.matches("(?i)^(https?|ftp)://.*")) return url;
        return "http://" + url;
    }

    private static String nullIfBlank(String s) {
        return (s == null || s.isBlank()) ? null : s;
    }

    private static String blankToUnknown(String s) {
        return (s == null || s.isBlank()) ? "unknown" : s;
    }
}
