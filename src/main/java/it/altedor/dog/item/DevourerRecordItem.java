/*
 * A music disc item that adds no behaviour of its own; the comparator output, sound supplier,
 * properties and track length go straight to RecordItem.
 */
package it.altedor.dog.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.RecordItem;

/**
 * A music disc whose track length is given explicitly.
 */
public class DevourerRecordItem extends RecordItem {
    /**
     * The length is in game ticks, so at 20 ticks a second, 2400 is two minutes.
     */
    public DevourerRecordItem(int comparatorOutput, Supplier<SoundEvent> sound, Item.Properties properties, int lengthInTicks) {
        super(comparatorOutput, sound, properties, lengthInTicks);
    }
}
