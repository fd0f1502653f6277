package it.altedor.dog.registry;

import net.minecraft.resources.ResourceLocation;

/**
 * Registers the old `dog:cosmic_larva` id as an alias for the soul fragment item and entity.
 */
public final class ModLegacyNames {
    private static final String OLD_PATH = "cosmic_larva";

    private ModLegacyNames() {}

    /**
     * One old id maps into two separate registries; ids in different registries never clash.
     * getId() is known before registration, so this can run early.
     */
    public static void addAliases() {
        ModItems.ITEMS.addAlias(legacy(), ModItems.DRACONIC_SOUL_FRAGMENT.getId());
        ModEntities.ENTITY_TYPES.addAlias(legacy(), ModEntities.SOUL_FRAGMENT.getId());
    }

    private static ResourceLocation legacy() {
        return ResourceLocation.fromNamespaceAndPath("dog", OLD_PATH);
    }
}
