// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/** Prints one {@code [bossbar]} line per change a player would see. */
public class ServerBossEvent extends BossEvent {
    /** Stand-in for the boss-event packets: the bars with players, which the client's boss overlay reads. */
    private static final Set<ServerBossEvent> WITH_PLAYERS = new LinkedHashSet<>();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    private int shownPercent = -1;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    private void print(String what) {
        if (visible && !players.isEmpty()) {
            System.out.println("[bossbar] " + name.getString() + " " + what);
        }
    }

    @Override
    public void setName(Component name) {
        // Only the plain text is compared, so a change of style or colour alone prints nothing,
        // whereas vanilla updates clients whenever the component differs.
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed) print("name");
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
        int percent = Math.round(this.progress * 100.0F);
        if (percent != shownPercent) {
            shownPercent = percent;
            print("progress " + percent + "%");
        }
    }

    /** Stand-in: the visible bars a player is shown, as its client holds them. */
    public static synchronized List<ServerBossEvent> shownTo(ServerPlayer player) {
        return WITH_PLAYERS.stream().filter(e -> e.visible && e.players.contains(player)).toList();
    }

    public void addPlayer(ServerPlayer player) {
        synchronized (ServerBossEvent.class) {
            WITH_PLAYERS.add(this);
        }
        if (players.add(player) && visible) {
            System.out.println("[bossbar] " + name.getString() + " shown to " + player.getName().getString()
                    + " (" + Math.round(progress * 100.0F) + "%, " + color.name().toLowerCase() + ")");
        }
    }

    public void removePlayer(ServerPlayer player) {
        synchronized (ServerBossEvent.class) {
            if (players.size() == 1 && players.contains(player)) WITH_PLAYERS.remove(this);
        }
        if (players.remove(player) && visible) {
            System.out.println("[bossbar] " + name.getString() + " hidden from " + player.getName().getString());
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (!players.isEmpty()) {
                System.out.println("[bossbar] " + name.getString() + (visible ? " visible" : " invisible"));
            }
        }
    }
}
