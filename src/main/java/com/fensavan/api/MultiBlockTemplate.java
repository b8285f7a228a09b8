/*
 * Describes one structure as a map from template offsets to expected block states plus a map of
 * offsets where a port is wanted, and checks a placed structure against them. isFormed turns each
 * offset by the Rotation that RotationHelper derives from the state at the core position, reads
 * the world there, and stops at the first mismatch; port offsets accept several kinds of block,
 * while other offsets are compared by block or allowed to be air.
 */
package com.fensavan.api;

import com.fensavan.api.port.IPortBlock;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.api.tags.MultiBlockTags;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

public class MultiBlockTemplate {
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, IPortType> requiredPorts;

    /**
     * Both maps are kept as given, not copied; keys of requiredPorts are unturned template offsets
     * like the keys of blocks.
     */
    public MultiBlockTemplate(Map<BlockPos, BlockState> blocks, Map<BlockPos, IPortType> requiredPorts) {
        this.blocks = blocks;
        this.requiredPorts = requiredPorts;
    }

    public Map<BlockPos, IPortType> getRequiredPorts() {
        return requiredPorts;
    }

    /**
     * Only offsets in blocks are visited, so a port offset absent from blocks is never checked,
     * and an empty blocks map counts as formed.
     */
    public boolean isFormed(Level level, BlockPos corePos) {
        Rotation rotation = RotationHelper.getRotationFromNorth(RotationHelper.getCoreFacing(level.m_8055_(corePos)));

        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos originalPos = entry.getKey();

            BlockPos rotatedPos = originalPos.m_7954_(rotation);
            BlockPos targetPos = corePos.m_121955_(rotatedPos);
            BlockState expectedState = entry.getValue();
            BlockState actualState = level.m_8055_(targetPos);

            // A port offset passes on the first test that holds: the block is an IPortBlock with
            // the same port id, MultiBlockRegistry lists it with the same type id, its block
            // entity offers the capability for the port's category, or its state has the
            // MULTIBLOCK_PORTS tag, a test that ignores port type.
            if (requiredPorts.containsKey(originalPos)) {
                IPortType expectedPort = requiredPorts.get(originalPos);
                ResourceLocation actualBlockId = ForgeRegistries.BLOCKS.getKey(actualState.m_60734_());

                if (actualState.m_60734_() instanceof IPortBlock portBlock &&
                        expectedPort.getId().equals(portBlock.getPortType().getId())) {
                    continue;
                }

                if (actualBlockId != null && MultiBlockRegistry.isRegisteredPort(actualBlockId)) {
                    IPortType registeredType = MultiBlockRegistry.getPortType(actualBlockId);
                    if (registeredType != null && expectedPort.getId().equals(registeredType.getId())) {
                        continue;
                    }
                }

                BlockEntity be = level.m_7702_(targetPos);
                if (be != null) {
                    switch (expectedPort.getCategory()) {
                        case ITEM -> { if (be.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent()) continue; }
                        case ENERGY -> { if (be.getCapability(ForgeCapabilities.ENERGY).isPresent()) continue; }
                        case FLUID -> { if (be.getCapability(ForgeCapabilities.FLUID_HANDLER).isPresent()) continue; }
                        // A category other than these three gets no capability test and falls
                        // through to the tag check.
                        default -> { }
                    }
                }
                if (actualState.m_204336_(MultiBlockTags.MULTIBLOCK_PORTS)) {
                    continue;
                }

                return false;
            }

            // 空気は許容
            if (expectedState.m_60795_()) {
                if (!actualState.m_60795_() && !actualState.m_247087_()) return false;
                continue;
            }

            // Only the Block is compared, not the full state, so the same block placed with
            // another property value, such as a different facing, still matches.
            if (expectedState.m_60734_() != actualState.m_60734_()) {
                return false;
            }
        }

        return true;
    }

    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }
}
