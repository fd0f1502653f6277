package it.altedor.dog.client;

import it.altedor.dog.Dog;
import it.altedor.dog.client.overlay.BossQuoteOverlay;
import it.altedor.dog.client.screen.DeathTauntScreen;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The beat between the death taunt and the death screen. When armed, the taunt line is shown over
 * a {@link DeathTauntScreen} for {@value #DELAY_MS} ms; any death screen that tries to open in the
 * meantime is held back and shown once the hold is over.
 */
@EventBusSubscriber(modid = Dog.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DeathTauntController {

    /** How long the gloat is shown before the death screen may appear. */
    private static final long DELAY_MS = BossQuoteOverlay.DEATH_TAUNT_TOTAL_MS;

    /** Fade-in from black for the death screen that the gloat hands over to. */
    private static final long FADE_IN_MS = 650;

    /** Until this moment the gloat is in force, and no death screen may open. */
    private static long holdUntil = 0;
    /** The death screen waiting behind the gloat, if one tried to open. */
    private static Screen pendingDeathScreen = null;
    /** When the held death screen was shown after the gloat, or 0 while it has not been. */
    private static long deathScreenOpenedAt = 0;

    private DeathTauntController() {}

    /** Starts the gloat hold and shows the taunt screen. */
    public static void arm() {
        // The hold is measured with Util.getMillis, the same clock that onScreenOpening and
        // onClientTick check.
        holdUntil = Util.getMillis() + DELAY_MS;
        // Clears any earlier fade so it cannot apply to the next death screen.
        deathScreenOpenedAt = 0;
        Minecraft mc = Minecraft.getInstance();
        // Already sitting on a death screen: set it aside so it can be restored after the hold.
        if (mc.screen instanceof DeathScreen ds) {
            pendingDeathScreen = ds;
        }
        // The taunt screen is not a DeathScreen, so onScreenOpening lets it open.
        mc.setScreen(new DeathTauntScreen());
    }

    /** Draws the death taunt line on top of whatever screen is open. */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // This runs for every screen, including the death screen after the hand-over, so the taunt
        // line stays visible while BossQuoteOverlay keeps drawing it.
        BossQuoteOverlay.renderDeathTauntOverScreen(event.getGuiGraphics(),
                event.getScreen().width, event.getScreen().height);
    }

    /** Holds back any death screen that opens while the gloat is still in force. */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof DeathScreen ds) {
            // holdUntil starts at 0, so death screens pass straight through until arm() is called.
            if (Util.getMillis() >= holdUntil) {
                return; // hold is over: let it appear
            }
            event.setCanceled(true);
            // If several death screens try to open during the hold, only the latest is kept.
            pendingDeathScreen = ds;
        }
    }

    /**
     * Once the hold has elapsed, shows the held death screen, or closes the taunt screen if none
     * is waiting.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Keep working while the taunt screen is shown or a death screen is still held back.
        boolean showingGloat = mc.screen instanceof DeathTauntScreen;
        // When neither the taunt screen nor a held death screen is present, there is nothing to
        // do.
        if (!showingGloat && pendingDeathScreen == null) {
            return;
        }
        // The world closed under us: drop everything.
        if (mc.level == null) {
            pendingDeathScreen = null;
            holdUntil = 0;
            mc.setScreen(null);
            return;
        }
        if (Util.getMillis() < holdUntil) {
            return; // still within the hold window
        }
        if (pendingDeathScreen != null) {
            // holdUntil has already passed at this point, so onScreenOpening lets this screen
            // through instead of catching it again.
            mc.setScreen(pendingDeathScreen);
            pendingDeathScreen = null;
            deathScreenOpenedAt = Util.getMillis();
        } else if (showingGloat) {
            mc.setScreen(null);
        }
    }

    /** Fades the handed-over death screen in from black; see FADE_IN_MS. */
    @SubscribeEvent
    public static void onDeathScreenRender(ScreenEvent.Render.Post event) {
        if (deathScreenOpenedAt == 0 || !(event.getScreen() instanceof DeathScreen)) {
            return;
        }
        long since = Util.getMillis() - deathScreenOpenedAt;
        // A negative gap means the clock went backwards, and the fade is skipped.
        if (since < 0 || since >= FADE_IN_MS) {
            return;
        }
        // Alpha falls linearly from 255 to 0. For example, at 325 ms it is 255 * (1 - 0.5) = 127.
        // It is placed in the top byte of a black fill.
        int alpha = (int) (255 * (1f - since / (float) FADE_IN_MS));
        int w = event.getScreen().width;
        int h = event.getScreen().height;
        event.getGuiGraphics().fill(0, 0, w, h, alpha << 24);
    }
}
