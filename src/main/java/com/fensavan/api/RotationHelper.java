/*
 * Turns a core block's state into the Rotation that carries a layout defined facing north onto the
 * core's facing: getCoreFacing reads the direction from the state, and getRotationFromNorth
 * converts that direction into a Rotation.
 */
package com.fensavan.api;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * 北向きで定義された配置を、コアの向きに合わせて回転させるためのヘルパー。
 */
public final class RotationHelper {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private RotationHelper() {
    }

    /**
     * 北向きの配置をその向きへ回す Rotation を返す（ChunkScanTask の逆変換表の逆）。
     * 上下など水平以外の向きは NONE。
     */
    public static Rotation getRotationFromNorth(Direction facing) {
        // NORTH falls to the default and gets NONE, as do UP and DOWN, so a core facing vertically
        // leaves the layout unturned.
        switch (facing) {
            case EAST: return Rotation.CLOCKWISE_90;
            case SOUTH: return Rotation.CLOCKWISE_180;
            case WEST: return Rotation.COUNTERCLOCKWISE_90;
            default: return Rotation.NONE;
        }
    }

    /**
     * コアの状態の向きを返す（HORIZONTAL_FACING、なければ FACING、どちらもなければ NORTH）。
     */
    public static Direction getCoreFacing(BlockState coreState) {
        // The first property is tried before the second, so a state that has both uses the first;
        // a state with neither counts as facing north.
        if (coreState.m_61138_(BlockStateProperties.f_61374_)) {
            return coreState.m_61143_(BlockStateProperties.f_61374_);
        } else if (coreState.m_61138_(BlockStateProperties.f_61372_)) {
            return coreState.m_61143_(BlockStateProperties.f_61372_);
        }
        return Direction.NORTH;
    }
}
