/*
 * Supplies testmod blocks plus minimal controller and link block entity subclasses for the tests.
 * Link records each connect and disconnect hook as text in hooks, so a test can check which hooks
 * ran and in what order, and place writes a block entity's block and then the entity into a level.
 */
package com.fensavan;

import com.fensavan.api.behavior.LinkRole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A controller and a link block entity, as an add-on mod writes them. */
public final class TestParts {
    public static final Block CONTROLLER_BLOCK = register("controller");
    public static final Block LINK_BLOCK = register("link");

    private TestParts() {
    }

    /**
     * Public so tests can register extra blocks, each a new plain Block under testmod:name.
     */
    public static Block register(String name) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("testmod", name), new Block());
    }

    public static class Controller extends AbstractMultiBlockController {
        public Controller(BlockPos pos) {
            // Without a block argument the controller uses CONTROLLER_BLOCK's m_49966_ state.
            this(pos, CONTROLLER_BLOCK);
        }

        public Controller(BlockPos pos, Block block) {
            super(null, pos, block.m_49966_());
        }
    }

    public static class Link extends AbstractLinkBlockEntity {
        public final List<String> hooks = new ArrayList<>();

        public Link(BlockPos pos) {
            // Without a block argument the link uses LINK_BLOCK, whose block a template port cell
            // does not accept for ENERGY.
            this(pos, LINK_BLOCK);
        }

        public Link(BlockPos pos, Block block) {
            super(null, pos, block.m_49966_());
        }

        @Override
        protected void onConnected(LinkRole role) {
            // Text is "connected " followed by the role's string form, so one call adds one entry.
            hooks.add("connected " + role);
        }

        @Override
        protected void onDisconnected() {
            hooks.add("disconnected");
        }
    }

    /** Sets the block entity's block in the level and places the block entity there. */
    public static <T extends BlockEntity> T place(Level level, T blockEntity) {
        // The block state goes in before the entity is stored, so the position holds the entity's
        // own block when setBlockEntity runs.
        level.setBlock(blockEntity.m_58899_(), blockEntity.m_58900_());
        level.setBlockEntity(blockEntity);
        return blockEntity;
    }
}
