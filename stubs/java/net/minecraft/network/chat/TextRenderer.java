// Part of hologrammod's test host: prints a Component the way a player would see it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a component tree as text, marking styled runs as {@code {ATTRS|TEXT}} so tests can assert on them.
 */
public final class TextRenderer {
    private TextRenderer() {}

    public static String render(Component c) {
        StringBuilder out = new StringBuilder();
        walk(c, Style.EMPTY, out);
        return out.toString();
    }

    private static void walk(Component c, Style parent, StringBuilder out) {
        Style style = c.getStyle().applyTo(parent);
        String own = ownPart(c);
        if (!own.isEmpty()) out.append(style.isEmpty() ? own : "{" + attributes(style) + "|" + own + "}");
        for (Component sibling : c.getSiblings()) walk(sibling, style, out);
    }

    private static String ownPart(Component c) {
        if (!(c instanceof MutableComponent m)) return "";
        if (m.getObject() instanceof MutableComponent.Sprite s) return "[sprite:" + s.atlas() + "/" + s.sprite() + "]";
        if (m.getObject() instanceof MutableComponent.PlayerHead h) return "[head:" + h.name() + "]";
        return m.getText();
    }

    private static String attributes(Style s) {
        List<String> attrs = new ArrayList<>();
        if (s.getColor() != null) attrs.add(s.getColor().serialize());
        if (s.isBold()) attrs.add("bold");
        if (s.isItalic()) attrs.add("italic");
        if (s.isUnderlined()) attrs.add("underlined");
        if (s.isStrikethrough()) attrs.add("strikethrough");
        if (s.isObfuscated()) attrs.add("obfuscated");
        if (s.getHoverEvent() instanceof HoverEvent.ShowText t) attrs.add("hover=(" + render(t.value()) + ")");
        ClickEvent click = s.getClickEvent();
        if (click != null) attrs.add("click=" + click.action() + ":" + click.value());
        return String.join(" ", attrs);
    }
}
