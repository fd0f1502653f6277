// Stand-in for DataFixerUpper (not the real class): only the members this mod calls.
package com.mojang.serialization;

/** The stand-in codecs work over JSON only, so {@link JsonOps#INSTANCE} is the one implementation. */
public interface DynamicOps<T> {
}
