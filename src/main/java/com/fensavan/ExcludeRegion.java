/*
 * Holds an axis-aligned box of block positions, built from two corners given in either order, and
 * answers whether a position lies inside it with every bound inclusive.
 */
package com.fensavan;

import net.minecraft.core.BlockPos;

/**
 * エクスポート時に除外する直方体の範囲。
 * 2つの角はどの順で渡してもよく、角を含む範囲内のブロックを除外する。
 */
public class ExcludeRegion {
    /**
     * The constructor fixes each min to the smaller and each max to the larger coordinate, so min
     * <= max on every axis; corners (3,0,5) and (1,2,5) give x 1..3, y 0..2 and z 5..5.
     */
    private final int minX, minY, minZ;
    private final int maxX, maxY, maxZ;

    public ExcludeRegion(BlockPos pos1, BlockPos pos2) {
        this.minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        this.minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        this.minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        this.maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        this.maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        this.maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
    }

    /**
     * Both ends are inclusive, so a box whose two corners are the same position contains exactly
     * that one block.
     */
    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
            && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
            && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }
}
