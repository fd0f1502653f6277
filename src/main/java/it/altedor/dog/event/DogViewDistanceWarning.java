package it.altedor.dog.event;

import it.altedor.dog.Dog;
import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Warns when the server's view or simulation distance is low enough to get in the way of the
 * Devourer fight: in chat when a player joins (operators or everyone, per config) and in the log
 * when a dedicated server starts.
 *
 * Two separate readings, because they break differently:
 *
 *   - view-distance is what makes him INVISIBLE: he is only sent to clients within that range.
 *   - simulation-distance is what makes his attacks stall: outside it his fireballs and the
 *     summon ritual stop ticking.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogViewDistanceWarning {

    /** Server view distance below which a warning is given. */
    private static final int RECOMMENDED_VIEW_DISTANCE = 12;

    /** Server simulation distance below which a warning is given. */
    private static final int RECOMMENDED_SIMULATION_DISTANCE = 8;

    private DogViewDistanceWarning() {}

    /**
     * The server's configured view distance, or -1 when it is at least as generous as we want.
     */
    private static int lowViewDistance(MinecraftServer server) {
        int viewDistance = server.getPlayerList().getViewDistance();
        // Zero or negative readings count as not low and give -1. A view distance of 10 returns
        // 10, and 12 or more returns -1.
        return (viewDistance > 0 && viewDistance < RECOMMENDED_VIEW_DISTANCE) ? viewDistance : -1;
    }

    /**
     * The server's configured simulation distance, or -1 when it is at least as generous as we
     * want.
     */
    private static int lowSimulationDistance(MinecraftServer server) {
        int simulation = server.getPlayerList().getSimulationDistance();
        // A simulation distance of 6 returns 6 (96 blocks), and 8 or more returns -1. Zero or
        // negative readings also give -1.
        return (simulation > 0 && simulation < RECOMMENDED_SIMULATION_DISTANCE) ? simulation : -1;
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        DogConfig.ViewDistanceNotice notice = DogConfig.COMMON.lowViewDistanceNotice();
        // Every setting other than OPERATORS and EVERYONE, NEVER included, sends nothing in chat.
        if (notice != DogConfig.ViewDistanceNotice.OPERATORS
                && notice != DogConfig.ViewDistanceNotice.EVERYONE) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Permission level 2 is the operator threshold used here. Lower players get nothing under
        // OPERATORS.
        if (notice == DogConfig.ViewDistanceNotice.OPERATORS && !player.hasPermissions(2)) {
            return;
        }

        int viewDistance = lowViewDistance(player.server);
        int simulation = lowSimulationDistance(player.server);

        // The two checks are independent, so a joining player can get none, one or both messages.
        if (viewDistance >= 0) {
            // Argument order must match the placeholders of the translation key: chunks, blocks
            // (chunks × 16, so 10 gives 160), the rounded body length, then the recommended value.
            player.sendSystemMessage(Component.translatable(
                    "dog.warning.view_distance",
                    viewDistance,
                    viewDistance * 16,
                    Math.round(DevourerHeadEntity.configuredBodyLength()),
                    RECOMMENDED_VIEW_DISTANCE
            ).withStyle(ChatFormatting.YELLOW));
        }
        if (simulation >= 0) {
            player.sendSystemMessage(Component.translatable(
                    "dog.warning.simulation_distance",
                    simulation,
                    RECOMMENDED_SIMULATION_DISTANCE
            ).withStyle(ChatFormatting.YELLOW));
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Every setting but NEVER logs, OPERATORS included. The join handler has no matching
        // dedicated-server check.
        if (DogConfig.COMMON.lowViewDistanceNotice()
                == DogConfig.ViewDistanceNotice.NEVER) {
            return;
        }
        // Integrated servers skip the log and rely only on the chat notice at join.
        if (!event.getServer().isDedicatedServer()) {
            return;
        }

        int viewDistance = lowViewDistance(event.getServer());
        int simulation = lowSimulationDistance(event.getServer());

        if (viewDistance >= 0) {
            Dog.LOGGER.warn(
                    "[DoG] view-distance is {} ({} blocks). The Devourer is only sent to a client "
                            + "within that range, so he can go invisible mid-fight while the server keeps "
                            + "him alive and attacking. His body alone is about {} blocks long. "
                            + "Consider view-distance {} or higher in server.properties. Silence this with "
                            + "lowViewDistanceNotice = NEVER in dog-common.toml.",
                    viewDistance,
                    viewDistance * 16,
                    Math.round(DevourerHeadEntity.configuredBodyLength()),
                    RECOMMENDED_VIEW_DISTANCE
            );
        }
        if (simulation >= 0) {
            Dog.LOGGER.warn(
                    "[DoG] simulation-distance is {} ({} blocks). This does not affect whether "
                            + "he is visible, but it decides what TICKS: his fireballs and the summon "
                            + "ritual can stall outside it. The boss himself and the chunks under his "
                            + "body are force-loaded regardless. Consider simulation-distance {} or "
                            + "higher in server.properties.",
                    simulation,
                    simulation * 16,
                    RECOMMENDED_SIMULATION_DISTANCE
            );
        }
    }
}
