// Stand-in for Minecraft.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Absolute block coordinates as typed in a command. */
public record Coordinates(BlockPos pos) {
    public BlockPos getBlockPos(CommandSourceStack source) {
        return pos;
    }
}
