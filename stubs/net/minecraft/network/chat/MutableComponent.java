// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    public MutableComponent(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override public ComponentContents getContents() { return contents; }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * This replaces the style outright; Minecraft lays the given style over the current one.
     */
    public MutableComponent withStyle(Style newStyle) { return setStyle(newStyle); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent c && c.contents.equals(contents)
                && c.style.equals(style) && c.siblings.equals(siblings));
    }

    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }

    /**
     * Minecraft's toString prints a debug form of contents, style and siblings instead.
     */
    @Override public String toString() { return getString(); }
}
