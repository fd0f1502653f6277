// Stand-in for Brigadier (not the real class): only the members this mod calls.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
}
