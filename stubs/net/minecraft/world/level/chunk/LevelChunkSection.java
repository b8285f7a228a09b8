// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, counting the ones that are not air. */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[index(x, y, z)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        if (!getBlockState(x, y, z).m_60795_()) nonAir--;
        if (!state.m_60795_()) nonAir++;
        states[i] = state;
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }
}
