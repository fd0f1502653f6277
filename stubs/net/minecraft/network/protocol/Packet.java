// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** The stand-in packets are plain data; the connection reads them by type. */
public interface Packet<T extends PacketListener> {
}
