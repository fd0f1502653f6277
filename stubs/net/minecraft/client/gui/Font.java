// Stand-in for Minecraft 1.21.1 (not the real class): fixed-advance metrics (6 px a glyph, 4 for a space), no glyph drawing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += cp == ' ' ? 4 : 6;
            i += Character.charCount(cp);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
