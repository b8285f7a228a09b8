/*
 * Checks a controller's links: inventories combined by role, the saving and loading of controller
 * and link, MultiBlockNetwork keeping both sides in step, and the refusal of bad requests. link()
 * places a link block and ties it to the controller at ctrlPos, asserting success, so the
 * controller must be placed first.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.example.ExampleServer;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class ControllerStateTest {
    /**
     * A static field, so the block is registered once for the whole class, not once per test.
     */
    static final Block SAVED = TestParts.register("saved_controller");
    final Level level = new MinecraftServer().overworld();
    /**
     * Controller at (0,5,0) with three link spots beside it along x.
     */
    final BlockPos ctrlPos = new BlockPos(0, 5, 0), a = new BlockPos(1, 5, 0), b = new BlockPos(2, 5, 0), c = new BlockPos(3, 5, 0);

    private TestParts.Link link(BlockPos pos, LinkRole role) {
        TestParts.Link link = TestParts.place(level, new TestParts.Link(pos));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, pos, role));
        return link;
    }

    /**
     * Inserts one item into slot 0 for real, not as a simulation.
     */
    private static void put(TestParts.Link link, Item item) {
        link.getItemHandler().insertItem(0, new ItemStack(item, 1), false);
    }

    private static Item at(IItemHandler h, int slot) {
        return h.getStackInSlot(slot).m_41720_();
    }

    @Test
    void combinedInventoriesFollowRolesAndLinks() {
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos));
        put(link(a, LinkRole.INPUT), TestItems.COBBLESTONE);
        link(b, LinkRole.OUTPUT);
        put(link(c, LinkRole.INPUT), TestItems.PICKAXE);

        // The capability is kept across the unlink below to check that the unlink invalidates it.
        LazyOptional<IItemHandler> cap = ctrl.getCapability(ForgeCapabilities.ITEM_HANDLER);
        IItemHandler input = cap.orElse(null);
        // The two INPUT links of nine slots each join into 18 slots in link order, a first and
        // then c, so c's first slot is slot 9; the single OUTPUT link gives nine.
        assertEquals(18, input.getSlots());
        assertEquals(TestItems.COBBLESTONE, at(input, 0));
        assertEquals(TestItems.PICKAXE, at(input, 9));
        assertEquals(9, ctrl.getOutputInventory().getSlots());

        // Unlinking a drops the old combined view, and c's items now start at slot 0.
        assertTrue(MultiBlockNetwork.unlink(level, ctrlPos, a));
        assertFalse(cap.isPresent());
        assertEquals(TestItems.PICKAXE, at(ctrl.getInputInventory(), 0));
        // a comes back as OUTPUT after b, so the output view grows to 18 and a's cobblestone sits
        // at slot 9.
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, a, LinkRole.OUTPUT));
        assertEquals(18, ctrl.getOutputInventory().getSlots());
        assertEquals(TestItems.COBBLESTONE, at(ctrl.getOutputInventory(), 9));
    }

    @Test
    void savedStateLoadsIntoAFreshController() {
        ResourceLocation id = new ResourceLocation("testmod", "saved_tower");
        MultiBlockAPI.getInstance().register(id, new MultiBlockTemplate(Map.of(BlockPos.f_121853_, SAVED.m_49966_(),
            new BlockPos(0, -1, 0), ExampleServer.STONE.m_49966_()), Map.of()));
        level.setBlock(new BlockPos(0, 4, 0), ExampleServer.STONE.m_49966_());
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos, SAVED));
        // The template id is set before the tick, so the tick checks the stone-under-controller
        // template registered above.
        ctrl.setTemplateId(id);
        ctrl.tick();
        put(link(a, LinkRole.INPUT), TestItems.COBBLESTONE);
        link(b, LinkRole.OUTPUT);
        link(c, LinkRole.FUEL);
        CompoundTag tag = new CompoundTag();
        ctrl.m_183515_(tag);
        // Gives the third saved link (index 2 of a list of compound tags, NBT type 10) a role id
        // that is not registered.
        tag.m_128437_("links", 10).m_128728_(2).m_128359_("role", "testmod:gone");

        // The controller is loaded from the tag before it is placed in the level.
        TestParts.Controller fresh = new TestParts.Controller(ctrlPos, SAVED);
        fresh.m_142466_(tag);
        TestParts.place(level, fresh);
        // Loading restores formed and the template id, and keeps the links in saved order a, b, c;
        // the unknown role falls back to INPUT, so a and c are inputs again, giving 18 slots with
        // a's cobblestone at slot 0.
        assertTrue(fresh.isFormed());
        assertEquals(id, fresh.getTemplateId());
        assertEquals(List.of(a, b, c), List.copyOf(fresh.getLinkedBlocks().keySet()));
        assertEquals(List.of(LinkRole.INPUT, LinkRole.OUTPUT, LinkRole.INPUT), List.copyOf(fresh.getLinkedBlocks().values()));
        assertEquals(18, fresh.getInputInventory().getSlots());
        assertEquals(TestItems.COBBLESTONE, at(fresh.getInputInventory(), 0));
    }

    @Test
    void linkKeepsInventoryAndControllerAcrossSaveAndLoad() {
        TestParts.place(level, new TestParts.Controller(ctrlPos));
        TestParts.Link link = link(a, LinkRole.OUTPUT);
        // Puts five cobblestone into slot 3, a slot other than the first.
        link.getItemHandler().insertItem(3, new ItemStack(TestItems.COBBLESTONE, 5), false);
        CompoundTag tag = new CompoundTag();
        // The saved link carries its controller position, role and inventory; all three are read
        // back into fresh.
        link.m_183515_(tag);
        TestParts.Link fresh = new TestParts.Link(a);
        fresh.m_142466_(tag);
        assertEquals(ctrlPos, fresh.getControllerPos());
        assertEquals(LinkRole.OUTPUT, fresh.getRole());
        assertEquals(5, fresh.getItemHandler().getStackInSlot(3).m_41613_());

        // After unlinking, the link is saved again with an unknown role and loaded into the same
        // fresh link, which now reports no connection and a role of INPUT.
        assertTrue(MultiBlockNetwork.unlink(level, ctrlPos, a));
        tag = new CompoundTag();
        link.m_183515_(tag);
        tag.m_128359_("role", "testmod:gone");
        fresh.m_142466_(tag);
        assertFalse(fresh.isConnected());
        assertEquals(LinkRole.INPUT, fresh.getRole());
    }

    @Test
    void networkTiesBothSidesAndDestructionUnlinks() {
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos));
        TestParts.Link link = link(a, LinkRole.OUTPUT);
        // changeRole updates the controller's map and the link's own role together.
        assertTrue(MultiBlockNetwork.changeRole(level, ctrlPos, a, LinkRole.FUEL));
        assertEquals(LinkRole.FUEL, ctrl.getLinkedBlocks().get(a));
        assertEquals(LinkRole.FUEL, link.getRole());
        assertTrue(MultiBlockNetwork.unlink(level, ctrlPos, a));
        assertFalse(ctrl.hasLink(a));
        assertFalse(link.isConnected());
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, a, LinkRole.INPUT));
        // Destroying the link removes it from the controller's map.
        link.onDestroyed(level);
        assertTrue(ctrl.getLinkedBlocks().isEmpty());
        // The link's hooks fire on the link, again with the new role on changeRole, on the unlink
        // and on the relink; destruction adds no entry.
        assertEquals(List.of("connected fensavan:output", "connected fensavan:fuel", "disconnected",
            "connected fensavan:input"), link.hooks);
    }

    @Test
    void networkRefusesForeignMissingAndUnlistedParts() {
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos));
        BlockPos other = new BlockPos(0, 5, 8);
        TestParts.Controller second = TestParts.place(level, new TestParts.Controller(other));
        TestParts.Link tied = link(a, LinkRole.INPUT);
        TestParts.Link loose = TestParts.place(level, new TestParts.Link(b));

        // Refused in turn: a is already tied to ctrl, c holds no controller, a is a link rather
        // than a controller, no link stands at c, other does not own a, and b is not linked to
        // ctrlPos.
        assertFalse(MultiBlockNetwork.link(level, other, a, LinkRole.OUTPUT));
        assertFalse(MultiBlockNetwork.link(level, c, b, LinkRole.INPUT));
        assertFalse(MultiBlockNetwork.link(level, a, b, LinkRole.INPUT));
        assertFalse(MultiBlockNetwork.link(level, ctrlPos, c, LinkRole.INPUT));
        assertFalse(MultiBlockNetwork.unlink(level, other, a));
        assertFalse(MultiBlockNetwork.changeRole(level, other, a, LinkRole.FUEL));
        assertFalse(MultiBlockNetwork.unlink(level, ctrlPos, b));
        assertFalse(MultiBlockNetwork.changeRole(level, ctrlPos, b, LinkRole.FUEL));

        // The refused calls changed nothing, and the only hook that fired is the one from the
        // successful link.
        assertEquals(Map.of(a, LinkRole.INPUT), ctrl.getLinkedBlocks());
        assertTrue(second.getLinkedBlocks().isEmpty());
        assertEquals(ctrlPos, tied.getControllerPos());
        assertEquals(List.of("connected fensavan:input"), tied.hooks);
        assertTrue(loose.hooks.isEmpty());
    }
}
