/*
 * Defines a Forge event carrying the world, core position and structure id of a multiblock; Formed
 * and Destroyed add no fields and differ only by type, so a handler picks one by its parameter
 * type.
 */
package com.fensavan.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public abstract class MultiBlockEvent extends Event {
    private final Level level;
    private final BlockPos corePos;
    private final ResourceLocation structureId;

    public MultiBlockEvent(Level level, BlockPos corePos, ResourceLocation structureId) {
        this.level = level;
        this.corePos = corePos;
        this.structureId = structureId;
    }

    public Level getLevel() { return level; }
    public BlockPos getCorePos() { return corePos; }
    public ResourceLocation getStructureId() { return structureId; }

    public static class Formed extends MultiBlockEvent {
        public Formed(Level level, BlockPos corePos, ResourceLocation structureId) {
            super(level, corePos, structureId);
        }
    }

    public static class Destroyed extends MultiBlockEvent {
        public Destroyed(Level level, BlockPos corePos, ResourceLocation structureId) {
            super(level, corePos, structureId);
        }
    }
}
