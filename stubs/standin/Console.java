// Stand-in host (not part of Minecraft): one console line at a time, as a player would act in singleplayer:
// slash commands, "use", "attack <selector>", "frame [ticks]", "wait <seconds>", "screen config", "screen sound", in a screen "set <path> <value>",
// "save", "click <button>", "suggest <partial command>" (what Tab offers), "respawn" (the death screen's button).
package standin;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.DrawRecord;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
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
                attack(targets.get(0));
            }
            case "frame" -> {
                // "frame <ticks>": watch the game run that many ticks, a frame drawn after each as the game does,
                // and print the last one.
                int ticks = words.length > 1 ? Integer.parseInt(words[1].strip()) : 0;
                host.client.gameRenderer.setSectionListener(part -> DrawRecord.reset());
                for (int i = 0; i < ticks; i++) {
                    host.tick();
                    if (i < ticks - 1) host.client.gameRenderer.render(host.client.getTimer(), true);
                }
                frame();
            }
            case "respawn" -> {
                // The death screen's Respawn button.
                if (!host.player.isDeadOrDying()) {
                    System.out.println("[console] not dead");
                    return;
                }
                host.client.player.respawn();
                host.client.setScreen(null);
            }
            case "wait" -> {
                // "wait <seconds>": real time passes, the game ticking 20 times a second (a frame drawn after each)
                // while the sounds play on.
                int ticks = Math.round(Float.parseFloat(words.length > 1 ? words[1].strip() : "1") * 20);
                host.client.gameRenderer.setSectionListener(part -> DrawRecord.reset());
                long start = System.nanoTime();
                for (int i = 1; i <= ticks; i++) {
                    host.tick();
                    host.client.gameRenderer.render(host.client.getTimer(), true);
                    LockSupport.parkNanos(start + i * 50_000_000L - System.nanoTime());
                }
            }
            case "set", "save", "click" -> {
                Screen screen = host.client.screen;
                String[] args = words.length > 1 ? words[1].split(" ", 2) : new String[0];
                if (screen == null) System.out.println("[console] no screen open");
                else if (words[0].equals("save")) ScreenInput.save(host.client, screen);
                else if (words[0].equals("click") && args.length > 0) ScreenInput.click(screen, words[1]);
                else if (words[0].equals("set") && args.length == 2) ScreenInput.set(screen, args[0], args[1]);
                else System.out.println("[console] usage: set <path> <value> | save | click <button>");
            }
            case "suggest" -> {
                // What Tab offers for the last word of a partly typed command.
                String typed = words.length > 1 ? words[1].replaceFirst("^/", "") : "";
                var dispatcher = host.server.getCommands().getDispatcher();
                System.out.println("[suggest] " + dispatcher.getCompletionSuggestions(dispatcher.parse(typed, host.source()))
                        .join().getList().stream().map(s -> s.getText()).toList());
            }
            case "screen" -> {
                Screen parent = host.client.screen;
                if (words.length > 1 && words[1].equals("config")) {
                    host.container.getCustomExtension(IConfigScreenFactory.class)
                            .ifPresent(f -> host.client.setScreen(f.createScreen(host.container, parent)));
                } else {
                    host.client.setScreen(new SoundOptionsScreen(parent, host.client.options));
                }
                frame();
                if (host.client.screen != null) ScreenInput.printRows(host.client.screen);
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

    /**
     * A left-click on an entity, in the game's order. The crosshair only finds an entity within the player's reach
     * (3 blocks, 5 in creative, to the entity's box). The client sends the vanilla attack, which the server runs for
     * the server player (its own reach check sees the same positions here); then the client runs its player's attack,
     * where NeoForge's AttackEntityEvent fires (a client-side hurt does nothing).
     */
    private void attack(Entity target) {
        host.client.player.mirror();
        Vec3 eye = host.player.getEyePosition();
        AABB box = target.getBoundingBox();
        double dx = Math.max(0, Math.max(box.minX - eye.x, eye.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - eye.y, eye.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - eye.z, eye.z - box.maxZ));
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > (host.player.isCreative() ? 5.0 : 3.0)) {
            System.out.printf("[console] %s #%d is out of reach (%.1f blocks): the click hits nothing%n",
                    BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()), target.getId(), distance);
            return;
        }
        host.player.attack(target);
        host.client.level.run(() -> NeoForge.EVENT_BUS.post(new AttackEntityEvent(host.client.player, target)));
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
