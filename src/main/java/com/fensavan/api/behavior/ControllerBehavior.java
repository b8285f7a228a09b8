/*
 * Callbacks a multiblock controller receives when its structure forms or breaks, when a position
 * is linked or unlinked under a LinkRole, and on each tick, each given the level, controller
 * position and network. It also reports which structure ids it accepts. Every method has a no-op
 * or empty default, so implementers override only what they need.
 */
package com.fensavan.api.behavior;

import com.fensavan.api.network.IMultiBlockNetwork;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public interface ControllerBehavior {
    default void onFormed(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {}
    default void onBroken(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {}
    default void onLinked(Level level, BlockPos controllerPos, BlockPos linkedPos, LinkRole role, IMultiBlockNetwork network) {}
    default void onUnlinked(Level level, BlockPos controllerPos, BlockPos unlinkedPos, LinkRole role, IMultiBlockNetwork network) {}
    default void tick(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {}
    default ResourceLocation getDefaultStructureId() { return null; }
    /**
     * The default valid set is just the default id, or empty when that id is null.
     */
    default Set<ResourceLocation> getValidStructureIds() {
        ResourceLocation id = getDefaultStructureId();
        return id == null ? Set.of() : Set.of(id);
    }

    /**
     * structureId is parsed into a ResourceLocation once, here; the returned behavior keeps every
     * other default, so its valid ids are exactly that one location.
     */
    static ControllerBehavior simple(String structureId) {
        ResourceLocation loc = new ResourceLocation(structureId);
        return new ControllerBehavior() {
            @Override
            public ResourceLocation getDefaultStructureId() { return loc; }
        };
    }
}
