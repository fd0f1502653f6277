// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** One player's progress, in memory; a completed advancement is announced in chat. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria()));
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        if (!wasDone && p.isDone()) {
            Component title = advancement.value().title().orElse(Component.literal(advancement.id().toString()));
            System.out.println("[advancement] " + player.getName().getString() + " " + advancement.id());
            // The announcement ignores the announceAdvancements game rule and no rewards are
            // granted, unlike vanilla.
            if (advancement.value().announceChat()) {
                System.out.println("[chat] " + player.getName().getString() + " has made the advancement ["
                        + title.getString() + "]");
            }
        }
        return true;
    }
}
