// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of sections from the level's bottom (y -64) to its top (y 319). */
public class ChunkAccess {
    private final LevelChunkSection[] sections = new LevelChunkSection[Level.SECTION_COUNT];

    public ChunkAccess() {
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    public int m_151564_(int y) {
        return (y >> 4) - (Level.MIN_Y >> 4);
    }

    public BlockState m_8055_(BlockPos pos) {
        int index = m_151564_(pos.m_123342_());
        if (index < 0 || index >= sections.length) return Blocks.f_50016_.m_49966_();
        return sections[index].getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        int index = m_151564_(pos.m_123342_());
        // Throws here, while Minecraft's Level.setBlock returns false for a position outside the
        // build height.
        if (index < 0 || index >= sections.length) throw new IllegalArgumentException("Outside the build height: " + pos);
        sections[index].setBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }
}
