package it.altedor.dog.event;

import it.altedor.dog.Dog;
import it.altedor.dog.DogConfig;
import it.altedor.dog.DogLegacyDefaults;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Points operators to {@code /dog config defaults} when the config still holds the
 * legacy balance defaults. Two surfaces: the console at server start, and chat for
 * operators joining later.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogOutdatedDefaultsNotice {

    private DogOutdatedDefaultsNotice() {}

    /** Console notice when the server has started. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Both surfaces check the same toggle and the same untouched test.
        if (!DogConfig.COMMON.notifyOnOutdatedDefaults.get()) return;
        if (!DogLegacyDefaults.looksUntouched()) return;

        // The file is never rewritten here. The count is the number of legacy entries.
        Dog.LOGGER.info("[DoG] this config still has the pre-1.1.0 balance defaults. 1.1.0 retuned {} settings (health, hit tiers, co-op damage, despawn mode and others). "
                        + "Your file is left as it is; run '/dog config defaults' in game to take the new values, or set notifyOnOutdatedDefaults = false to stop mentioning it.",
                DogLegacyDefaults.entries().size());
    }

    /** Chat notice for players with permission level 2 or higher when they log in. */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!DogConfig.COMMON.notifyOnOutdatedDefaults.get()) return;
        if (!DogLegacyDefaults.looksUntouched()) return;
        // Only server players get the chat notice.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Level 2 is vanilla's operator level for cheat commands, so regular players never see
        // this.
        if (!player.hasPermissions(2)) return;

        player.sendSystemMessage(Component.translatable(
                        "dog.config.outdated_defaults", DogLegacyDefaults.entries().size())
                .withStyle(ChatFormatting.YELLOW));
    }
}
