// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Stand-in: the flat world has two states, solid ground and air. */
public final class BlockState {
    public static final BlockState AIR = new BlockState("minecraft:air", false);
    public static final BlockState STONE = new BlockState("minecraft:stone", true);

    private final String id;
    private final boolean solid;

    private BlockState(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return solid;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
