/*
 * Registers the summoning item, the soul fragment item and a music disc, plus one creative tab
 * that lists them. register() attaches both deferred registers to the mod bus. The tab touches
 * items only inside lazy lambdas, so their get() calls run when the tab is built or shown, not
 * while this class loads.
 */
package it.altedor.dog.registry;

import it.altedor.dog.item.DevourerSummonItem;
import it.altedor.dog.item.DraconicSoulFragmentItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "dog");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dog");

    public static final DeferredHolder<Item, Item> COSMIC_WORM = ITEMS.register("cosmic_worm",
            () -> new DevourerSummonItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, Item> DRACONIC_SOUL_FRAGMENT =
            ITEMS.register("draconic_soul_fragment",
                    () -> new DraconicSoulFragmentItem(
                            new Item.Properties().rarity(Rarity.RARE)));

    /**
     * The disc is a plain Item made playable only through a jukebox song key, dog:eulogy. The song
     * itself is looked up from the jukebox song registry by that key, not held here.
     */
    public static final DeferredHolder<Item, Item> MUSIC_DISC_EULOGY =
            ITEMS.register("music_disc_eulogy", () -> new Item(
                    new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.RARE)
                            .jukeboxPlayable(ResourceKey.create(
                                    Registries.JUKEBOX_SONG,
                                    ResourceLocation.fromNamespaceAndPath(
                                            "dog", "eulogy")))));

    /**
     * The icon supplier and the displayItems callback both defer their get() calls until the game
     * asks for them, after item registration. The order of the accept calls sets the order of
     * items shown in the tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("dog", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dog"))
                    .icon(() -> new ItemStack(COSMIC_WORM.get()))
                    .displayItems((params, output) -> {
                        output.accept(COSMIC_WORM.get());
                        output.accept(DRACONIC_SOUL_FRAGMENT.get());
                        output.accept(MUSIC_DISC_EULOGY.get());
                    })
                    .build());

    private ModItems() {}

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
    }
}
