package it.altedor.dog.item;

import net.minecraft.world.item.Item;

/** Reward item dropped when the Devourer feeds on the Ender Dragon. */
public class DraconicSoulFragmentItem extends Item {

    public DraconicSoulFragmentItem(Properties properties) {
        super(properties);
    }
}
