package it.altedor.dog.client;

import it.altedor.dog.DogConfig;

/**
 * The Devourer's outline colour, read from the client's {@code bodyGlowColor} option.
 * Loaded on both sides, because the config spec validates the option with {@link #isValid}.
 */
public final class DogGlowColor {

    /** The default 6A2FA0, used when the option cannot be read. */
    private static final int FALLBACK = 0x6A2FA0;

    /** The last option text parsed and its colour, so each outline query does not reparse. */
    private static String cachedText;
    private static int cachedColor = FALLBACK;

    private DogGlowColor() {}

    /** Exactly six hex digits, RRGGBB, without a leading #. */
    public static boolean isValid(String s) {
        if (s.length() != 6) return false;
        for (int i = 0; i < 6; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    /** The configured colour as 0xRRGGBB. */
    public static int get() {
        String text;
        try {
            text = DogConfig.CLIENT.bodyGlowColor.get();
        } catch (IllegalStateException e) {
            // The config is not loaded yet.
            return FALLBACK;
        }
        if (!text.equals(cachedText)) {
            cachedColor = isValid(text) ? Integer.parseInt(text, 16) : FALLBACK;
            cachedText = text;
        }
        return cachedColor;
    }
}
