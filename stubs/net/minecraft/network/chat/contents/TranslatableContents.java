// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;

public final class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    /** The vanilla en_us strings for the vanilla keys this mod shows (vanilla's language file is not on the classpath). */
    private static final Map<String, String> VANILLA = Map.of(
            "gui.done", "Done",
            "gui.cancel", "Cancel",
            "options.on", "ON",
            "options.off", "OFF",
            "enchantment.minecraft.protection", "Protection",
            "enchantment.minecraft.sharpness", "Sharpness",
            "enchantment.minecraft.mending", "Mending",
            "enchantment.minecraft.binding_curse", "Curse of Binding",
            "deathScreen.title", "You Died!",
            "deathScreen.respawn", "Respawn");
    /** The vanilla en_us strings of the Music & Sound Options screen. */
    private static final Map<String, String> VANILLA_SOUND_OPTIONS = Map.ofEntries(
            Map.entry("options.sounds.title", "Music & Sound Options"), Map.entry("options.percent_value", "%s: %s%%"),
            Map.entry("options.generic_value", "%s: %s"), Map.entry("options.showSubtitles", "Show Subtitles"),
            Map.entry("options.directionalAudio", "Directional Audio"), Map.entry("soundCategory.master", "Master Volume"),
            Map.entry("soundCategory.music", "Music"), Map.entry("soundCategory.record", "Jukebox/Note Blocks"),
            Map.entry("soundCategory.weather", "Weather"), Map.entry("soundCategory.block", "Blocks"),
            Map.entry("soundCategory.hostile", "Hostile Creatures"), Map.entry("soundCategory.neutral", "Friendly Creatures"),
            Map.entry("soundCategory.player", "Players"), Map.entry("soundCategory.ambient", "Ambient/Environment"),
            Map.entry("soundCategory.voice", "Voice/Speech"));

    private static volatile Map<String, String> language;

    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    /** en_us from every {@code assets/<ns>/lang/en_us.json} on the classpath, read once. */
    public static Map<String, String> language() {
        // Only en_us is ever read: a few built-in vanilla strings, then every en_us.json under
        // assets, whose entries replace a built-in string with the same key. The real class asks
        // Language.getInstance(), which follows the language the player chose.
        Map<String, String> lang = language;
        if (lang == null) {
            synchronized (TranslatableContents.class) {
                if (language == null) {
                    Map<String, String> loaded = new HashMap<>(VANILLA);
                    loaded.putAll(VANILLA_SOUND_OPTIONS);
                    for (Map.Entry<ResourceLocation, JsonElement> file : RegistryDataLoader.readJson("assets", "lang").entrySet()) {
                        if (!file.getKey().getPath().equals("en_us")) continue;
                        for (Map.Entry<String, JsonElement> e : file.getValue().getAsJsonObject().entrySet()) {
                            loaded.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                    language = loaded;
                }
                lang = language;
            }
        }
        return lang;
    }

    @Override
    public String text() {
        String pattern = language().get(key);
        if (pattern == null) return fallback != null ? fallback : key;
        return format(pattern);
    }

    /** Minecraft's format: %s (next argument), %n$s (argument n), %% (a percent sign). */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(next++));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && pattern.startsWith("$s", j)) {
                    out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    // A % before a letter other than s is copied as text here, while the real
                    // class rejects such a pattern and shows it unformatted.
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index outside the arguments gives an empty string here, while the real class fails
        // the format and shows the pattern unformatted.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && t.key.equals(key)
                && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args));
    }

    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
