/*
 * A right-click item that checks where the player stands and, on the server, spawns a ritual
 * entity tied to the player's position, plays a sound and may use up one item. Checks run in
 * order: the dimension allow-list, then the open-sky rule, then a server-only guard against a
 * summon already in progress. The first two failures show their message only on the client. The
 * tooltip reads the consume flag through SyncedCommonConfig, while use() reads the same setting
 * from DogConfig directly.
 */
package it.altedor.dog.item;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.CosmicWormRitualEntity;
import it.altedor.dog.event.DogSummonGuard;
import it.altedor.dog.network.SyncedCommonConfig;
import it.altedor.dog.registry.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** Item that starts the Cosmic Worm summoning ritual. */
public class DevourerSummonItem extends Item {

    public DevourerSummonItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.dog.cosmic_worm.tooltip1")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("item.dog.cosmic_worm.tooltip2")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("item.dog.cosmic_worm.lure")
            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        // The consumed line appears only when the consume flag, read through SyncedCommonConfig,
        // is true.
        if (SyncedCommonConfig.getBoolean(DogConfig.COMMON.consumeSummonItem)) {
            tooltip.add(Component.translatable("item.dog.cosmic_worm.consumed")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        List<? extends String> dims = DogConfig.COMMON.summonableDimensions.get();
        // An empty list allows every dimension; otherwise the dimension id string, such as
        // "minecraft:overworld", must appear verbatim in the list.
        if (!dims.isEmpty()
            && !dims.contains(level.dimension().location().toString())) {
            // Both sides reach this failure, but only the client displays the message.
            if (level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("item.dog.cosmic_worm.wrong_dimension"), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // Open sky is only required in dimensions that have one; dimensions
        // without skylight or with a ceiling waive the requirement.
        DimensionType dimType = level.dimensionType();
        boolean hasSky = dimType.hasSkyLight() && !dimType.hasCeiling();
        // With requireOpenSky true, a dimension with skylight and no ceiling gives true; a
        // dimension with a ceiling gives false whatever the config says.
        boolean requireSky = DogConfig.COMMON.requireOpenSky.get() && hasSky;
        // Sky is tested at the block just above the player's block position.
        if (requireSky && !level.canSeeSky(player.blockPosition().above())) {
            if (level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("item.dog.cosmic_worm.no_sky"), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        if (level instanceof ServerLevel serverLevel) {
            // This check runs only on the server, so this message is sent from there.
            if (DogSummonGuard.summonInProgress(serverLevel)) {
                player.displayClientMessage(
                    Component.translatable("item.dog.cosmic_worm.already_summoned"), true);
                return InteractionResultHolder.fail(stack);
            }
            CosmicWormRitualEntity ritual = ModEntities.RITUAL.get().create(serverLevel);
            // If create returns null, the use fails and the stack is left unchanged.
            if (ritual == null) {
                return InteractionResultHolder.fail(stack);
            }
            // Stores the player's current position on the ritual before it joins the level.
            ritual.setSummoner(player.position());
            serverLevel.addFreshEntity(ritual);
            // A null player argument means no player is excluded from hearing the sound, including
            // the user.
            level.playSound(null, player.blockPosition(),
                SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.0f, 0.5f);
            // Creative players never lose the item, and others lose one only when the config flag
            // is on.
            if (!player.getAbilities().instabuild
                && DogConfig.COMMON.consumeSummonItem.get()) {
                stack.shrink(1);
            }
        }
        // Both sides reach this once every check passes; sidedSuccess yields success on the client
        // and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
