// Stand-in for Minecraft 1.21.1 + NeoForge 21.1 (not the real class): draws the boss bars, posting CustomizeGuiOverlayEvent.BossEventProgress for each row.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike Minecraft, which keeps its bars from boss event packets, each render rebuilds them from
 * the setSource supplier and reuses one copy per id, so a bar leaves as soon as its source drops
 * it.
 */
public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
    private Supplier<Collection<? extends BossEvent>> source = List::of;

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Stand-in for the boss event packets: the host names where the bars shown to the player come from
     * (e.g. the server's ServerBossEvents holding that player); each render copies them.
     */
    public void setSource(Supplier<Collection<? extends BossEvent>> source) {
        this.source = source;
    }

    private void sync() {
        Map<UUID, LerpingBossEvent> now = new LinkedHashMap<>();
        for (BossEvent event : source.get()) {
            LerpingBossEvent copy = events.get(event.getId());
            if (copy == null) {
                copy = new LerpingBossEvent(event.getId(), event.getName(), event.getProgress(), event.getColor(),
                        event.getOverlay());
            } else {
                copy.setName(event.getName());
                copy.setProgress(event.getProgress());
            }
            now.put(event.getId(), copy);
        }
        events.clear();
        events.putAll(now);
    }

    public void render(GuiGraphics graphics) {
        sync();
        int width = graphics.guiWidth();
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = width / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress progress = new CustomizeGuiOverlayEvent.BossEventProgress(
                    graphics, minecraft.getTimer(), event, x, y, 10 + minecraft.font.lineHeight);
            if (!NeoForge.EVENT_BUS.post(progress).isCanceled()) {
                graphics.fill(x, y, x + 182, y + 5, 0xFF3F3F3F);
                // A flat fill ignores the event's color and overlay, which Minecraft draws as
                // sprites.
                graphics.fill(x, y, x + (int) (event.getProgress() * 183.0F), y + 5, 0xFFB03FB0);
                graphics.drawString(minecraft.font, event.getName(),
                        width / 2 - minecraft.font.width(event.getName()) / 2, y - 9, 0xFFFFFF);
            }
            y += progress.getIncrement();
            if (y >= graphics.guiHeight() / 3) {
                break;
            }
        }
    }
}
