// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A null name stops every sound (of the source, if given); a null source stops the name on every source. */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    @Nullable private final ResourceLocation name;
    @Nullable private final SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Nullable public ResourceLocation getName() { return name; }

    @Nullable public SoundSource getSource() { return source; }
}
