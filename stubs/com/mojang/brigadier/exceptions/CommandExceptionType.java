// Stand-in for Brigadier (not the real class): only the members this mod calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
