// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server player for serverbound, the client's player for clientbound. */
    Player player();

    /** Runs the task on the main thread (the stand-in has one thread: it runs at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
