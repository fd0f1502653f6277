// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** Ids matching what was typed: the full id, or (without a colon) the namespace or a minecraft path. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean hasColon = input.indexOf(':') > -1;
        for (ResourceLocation id : resources) {
            boolean match = hasColon
                    ? matchesSubStr(input, id.toString())
                    : matchesSubStr(input, id.getNamespace())
                            || (id.getNamespace().equals("minecraft") && matchesSubStr(input, id.getPath()));
            if (match) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) {
            if (matchesSubStr(input, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    /** True if {@code text} starts with {@code input} at its start or just after a '_', '.', '/' or ':'. */
    static boolean matchesSubStr(String input, String text) {
        for (int i = 0; i <= text.length(); i++) {
            boolean boundary = i == 0 || "_./:".indexOf(text.charAt(i - 1)) >= 0;
            if (boundary && text.startsWith(input, i)) return true;
        }
        return false;
    }
}
