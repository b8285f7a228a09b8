/*
 * Checks MultiBlockTemplate matching and the MultiBlockAPI registry against a level. A template
 * maps offsets from the core to expected block states, plus port cells that ask for a port
 * category. The layout turns with the core's facing, air cells accept air or a replaceable block,
 * and a port cell accepts a block declaring a matching port type, a block registered with that
 * type, a block carrying a TestParts link block entity, or a block in the MULTIBLOCK_PORTS tag.
 * All tests measure offsets from the one CORE position.
 */
package com.fensavan;

import static com.fensavan.api.port.IPortType.PortCategory.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.*;
import com.fensavan.api.port.*;
import com.fensavan.api.port.IPortType.PortCategory;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.api.tags.MultiBlockTags;
import com.fensavan.example.ExampleServer;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class TemplateTest {
    /**
     * CORE is the core's world position; N is one step toward negative z and E one step toward
     * positive x.
     */
    static final BlockPos CORE = new BlockPos(8, 64, 8), N = new BlockPos(0, 0, -1), E = new BlockPos(1, 0, 0);
    static final BlockState STONE = ExampleServer.STONE.m_49966_(), IRON = RegistryTest.IRON;
    /**
     * set writes a state at CORE offset by the given vector into this level.
     */
    final Level level = new MinecraftServer().overworld();

    static BlockState furnace(Direction facing) {
        return ExampleServer.FURNACE.m_49966_().setValue(BlockStateProperties.f_61374_, facing);
    }

    void set(BlockPos offset, BlockState state) {
        level.setBlock(CORE.m_121955_(offset), state);
    }

    @Test
    void apiRegistersFindsAndClears() {
        MultiBlockAPI api = MultiBlockAPI.getInstance();
        api.clearRegistry();
        ResourceLocation a = new ResourceLocation("testmod:tpl_a"), b = new ResourceLocation("testmod:tpl_b");
        // ta needs STONE at the core and IRON at N with no port cells; tb has no cells at all yet
        // still registers.
        MultiBlockTemplate ta = new MultiBlockTemplate(Map.of(BlockPos.f_121853_, STONE, N, IRON), Map.of());
        MultiBlockTemplate tb = new MultiBlockTemplate(Map.of(), Map.of());
        CapabilitySpec spec = new CapabilitySpec();
        api.register(a, ta, spec);
        api.register(b, tb);
        // Reusing an id throws IllegalArgumentException even with a different template.
        assertThrows(IllegalArgumentException.class, () -> api.register(a, tb));
        assertSame(ta, api.getTemplate(a).orElseThrow());
        assertSame(spec, api.getCapabilitySpec(a));
        // An id registered without a spec gives null, not an empty spec.
        assertNull(api.getCapabilitySpec(b));
        assertEquals(Set.of(a, b), api.getRegisteredIds());

        set(BlockPos.f_121853_, STONE);
        set(N, IRON);
        // The third argument must be a cell of a matched layout: N belongs to ta, so a is found,
        // while E lies outside every registered layout and gives empty.
        assertEquals(a, api.findStructureAt(level, CORE, CORE.m_121955_(N)).orElseThrow());
        assertTrue(api.findStructureAt(level, CORE, CORE.m_121955_(E)).isEmpty());
        set(N, STONE);
        // Replacing the IRON at N breaks ta, so even the N position finds nothing; tb has no N
        // cell to match.
        assertTrue(api.findStructureAt(level, CORE, CORE.m_121955_(N)).isEmpty());

        // A core facing east turns the layout: the part north of the core now lies east of it.
        ResourceLocation c = new ResourceLocation("testmod:tpl_c");
        // c is written for a north-facing furnace core; the world furnace faces east, so the N
        // offset turns a quarter clockwise onto E, (0,0,-1) becoming (1,0,0).
        api.register(c, new MultiBlockTemplate(Map.of(BlockPos.f_121853_, furnace(Direction.NORTH), N, IRON), Map.of()));
        set(BlockPos.f_121853_, furnace(Direction.EAST));
        set(N, Blocks.f_50016_.m_49966_());
        set(E, IRON);
        assertEquals(c, api.findStructureAt(level, CORE, CORE.m_121955_(E)).orElseThrow());
        // After the turn N is no longer one of c's cells, and ta fails because the core is now a
        // furnace.
        assertTrue(api.findStructureAt(level, CORE, CORE.m_121955_(N)).isEmpty());

        // Clearing drops templates and specs together.
        api.clearRegistry();
        assertEquals(Set.of(), api.getRegisteredIds());
        assertNull(api.getCapabilitySpec(a));
    }

    @Test
    void layoutTurnsWithTheCoresFacing() {
        // Written for a north-facing core, the layout expects IRON at E once the core faces east.
        MultiBlockTemplate t = new MultiBlockTemplate(Map.of(BlockPos.f_121853_, furnace(Direction.NORTH), N, IRON), Map.of());
        set(BlockPos.f_121853_, furnace(Direction.EAST));
        set(E, IRON);
        assertTrue(t.isFormed(level, CORE));
        set(BlockPos.f_121853_, furnace(Direction.WEST));
        // Facing west turns N onto one step toward negative x, a cell this test never sets, so the
        // layout no longer holds.
        assertFalse(t.isFormed(level, CORE));
    }

    @Test
    void airCellsTakeAirOrReplaceableOnly() {
        // An air cell is not a wildcard: the N cell must hold air or a replaceable block.
        MultiBlockTemplate t = new MultiBlockTemplate(Map.of(BlockPos.f_121853_, STONE, N, Blocks.f_50016_.m_49966_()), Map.of());
        set(BlockPos.f_121853_, STONE);
        assertTrue(t.isFormed(level, CORE));
        set(N, new Block(true).m_49966_());
        // The block built with true is accepted in the air cell, where STONE below is refused.
        assertTrue(t.isFormed(level, CORE));
        set(N, STONE);
        assertFalse(t.isFormed(level, CORE));
    }

    /**
     * Declares its port type directly through IPortBlock, one of the ways a port cell is met.
     */
    static class PortBlock extends Block implements IPortBlock {
        final IPortType type;
        PortBlock(IPortType type) { this.type = type; }
        public IPortType getPortType() { return type; }
    }

    /**
     * Puts an east-facing furnace at CORE and the given block one step east, either as a bare
     * block or under a TestParts.Link, then checks a template whose N cell is both IRON and a port
     * cell of the given category. The east-facing core turns that cell onto E. Since non-IRON
     * blocks pass there, the port entry, not the IRON entry, decides that cell.
     */
    static boolean portFormed(PortCategory category, Block block, boolean inLink) {
        Level level = new MinecraftServer().overworld();
        level.setBlock(CORE, furnace(Direction.EAST));
        if (inLink) TestParts.place(level, new TestParts.Link(CORE.m_121955_(E), block));
        else level.setBlock(CORE.m_121955_(E), block.m_49966_());
        return new MultiBlockTemplate(Map.of(BlockPos.f_121853_, furnace(Direction.NORTH), N, IRON),
            Map.of(N, RegistryTest.port("tpl_" + category.ordinal(), category))).isFormed(level, CORE);
    }

    @Test
    void portCellsAcceptEachKindOfPort() {
        IPortType item = RegistryTest.port("tpl_0", ITEM);
        Block registered = TestParts.register("tpl_registered_port");
        // registered gets its ITEM port type through the registry rather than by implementing
        // IPortBlock.
        MultiBlockRegistry.registerPort(registered, item);
        Block tagged = new Block();
        // tagged has no port type of its own; binding it into MULTIBLOCK_PORTS is what lets it
        // pass.
        BlockTags.bind(MultiBlockTags.MULTIBLOCK_PORTS, tagged);

        assertTrue(portFormed(ITEM, new PortBlock(item), false));
        assertTrue(portFormed(ITEM, registered, false));
        // tpl_plain has no port type or tag; the placed Link block entity is what the port cell
        // accepts here.
        assertTrue(portFormed(ITEM, TestParts.register("tpl_plain"), true));
        assertTrue(portFormed(ITEM, tagged, false));

        // The same blocks fail an ENERGY cell, so a declared or registered type must match the
        // cell's category, and a link block fails that cell as well.
        assertFalse(portFormed(ENERGY, new PortBlock(item), false));
        assertFalse(portFormed(ENERGY, registered, false));
        assertFalse(portFormed(ENERGY, TestParts.LINK_BLOCK, true));
        // IRON_BLOCK is set up in none of the ways above and fails even the ITEM cell.
        assertFalse(portFormed(ITEM, ExampleServer.IRON_BLOCK, false));
    }
}
