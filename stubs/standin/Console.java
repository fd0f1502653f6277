// Stand-in host (not part of Minecraft): one console line at a time, as a player would act in singleplayer:
// slash commands, "use", "attack <selector>", "frame", "screen config", "screen sound".
package standin;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.DrawRecord;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

final class Console {
    private final Host host;

    Console(Host host) {
        this.host = host;
    }

    void run(String line) {
        if (line.isEmpty()) return;
        String[] words = line.split(" ", 2);
        switch (words[0]) {
            case "use" -> host.use();
            case "attack" -> {
                List<Entity> targets = VanillaCommands.select(host.source(), words.length > 1 ? words[1] : "@e[limit=1]");
                if (targets.isEmpty()) {
                    System.out.println("[console] nothing to attack");
                    return;
                }
                Entity target = targets.get(0);
                // The client side of a left-click: NeoForge's attack hook fires for the local player, then the
                // server runs the attack for the server player.
                NeoForge.EVENT_BUS.post(new AttackEntityEvent(host.client.player, target));
                host.player.attack(target);
            }
            case "frame" -> frame();
            case "screen" -> {
                Screen parent = host.client.screen;
                if (words.length > 1 && words[1].equals("config")) {
                    host.container.getCustomExtension(IConfigScreenFactory.class)
                            .ifPresent(f -> host.client.setScreen(f.createScreen(host.container, parent)));
                } else {
                    host.client.setScreen(new SoundOptionsScreen(parent, host.client.options));
                }
                frame();
            }
            default -> {
                if (line.startsWith("/")) {
                    host.server.getCommands().performPrefixedCommand(host.source(), line);
                } else {
                    System.out.println("[console] unknown input: " + line);
                }
            }
        }
    }

    /** Renders one frame and prints what each part drew. */
    void frame() {
        DrawRecord.reset();
        host.client.gameRenderer.setSectionListener(part -> {
            if (!DrawRecord.isEmpty()) System.out.println("[frame] " + part + ": " + DrawRecord.summary());
            DrawRecord.reset();
        });
        host.client.gameRenderer.render(host.client.getTimer(), true);
        System.out.println("[frame] viewport: " + host.client.gameRenderer.lastViewport());
    }
}
