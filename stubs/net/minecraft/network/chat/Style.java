// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Colour and the five format flags; formats are matched by their enum names. */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    @Nullable private final ChatFormatting color;
    /**
     * These are plain booleans here; Minecraft keeps them as nullable Booleans, where null means
     * "inherit from the parent style".
     */
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(@Nullable ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                  boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** Stand-in: the colour as the formatting code that set it (real: a TextColor). */
    @Nullable public ChatFormatting getColor() { return color; }

    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format.name()) {
            case "BOLD" -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case "ITALIC" -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case "UNDERLINE" -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case "STRIKETHROUGH" -> new Style(color, bold, italic, underlined, true, obfuscated);
            case "OBFUSCATED" -> new Style(color, bold, italic, underlined, strikethrough, true);
            case "RESET" -> EMPTY;
            default -> new Style(format, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && s.color == color && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
