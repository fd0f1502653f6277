// Stand-in for Minecraft 1.21.1 + NeoForge 21.1 (not the real class): the one client, with its level, player, options, GUI and managers; no window, no OpenGL.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    private final Window window = new Window(854, 480, 2.0);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = ResourceManager.ofClasspath("assets");
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;

    private Minecraft() {
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(gameRenderer.getMainCamera(), itemRenderer, font);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void setScreen(@Nullable Screen newScreen) {
        // As in the real game: closing every screen while dead brings up the death screen.
        if (newScreen == null && level != null && player != null && player.isDeadOrDying()) {
            // The death screen is always non-hardcore here, while the real game passes the level's
            // hardcore flag.
            newScreen = new DeathScreen(null, false);
        }
        // With no level, a null screen stays null here, whereas the real game opens the title
        // screen in its place.
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, newScreen);
            if (NeoForge.EVENT_BUS.post(opening).isCanceled()) {
                return;
            }
            newScreen = opening.getNewScreen();
        }
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Singleplayer: paused while a pausing screen is open. */
    public boolean isPaused() {
        // Any pausing screen pauses here, whereas the real game also needs a singleplayer world
        // that is not opened to LAN.
        return screen != null && screen.isPauseScreen();
    }

    /** Stand-in for the client tick: the player mirrors the server player, ClientTickEvent.Pre, the open screen's tick, ClientTickEvent.Post, the sounds. */
    public void tick() {
        // Only this short sequence runs here, whereas the real client tick also ticks the GUI, the
        // level, its entities and the input.
        if (level != null) level.run(this::tickClient);
        else tickClient();
    }

    private void tickClient() {
        timer.updatePauseState(isPaused());
        if (player != null) {
            player.mirror();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        soundManager.tick();
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
