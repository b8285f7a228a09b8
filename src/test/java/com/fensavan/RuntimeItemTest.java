/*
 * Checks MultiBlockRuntime's item views on a controller with one INPUT and one OUTPUT link: role
 * positions, per-role and all-role storage, and processTransfer and canProcess. Fields initialise
 * in declaration order, so the controller is placed and both links are joined through
 * MultiBlockNetwork before the runtime is built. state() reports input cobblestone, input
 * pickaxes, output cobblestone and output pickaxes, and stock() leaves it at "20 1 0 7". The
 * transfer tests read that string after each call to show whether anything moved.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.storage.IItemStorage;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class RuntimeItemTest {
    static final Item COBBLE = TestItems.COBBLESTONE, PICK = TestItems.PICKAXE;
    final Level level = new MinecraftServer().overworld();
    final BlockPos ctrlPos = new BlockPos(0, 5, 0), in = new BlockPos(1, 5, 0), out = new BlockPos(2, 5, 0);
    final TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos));
    final IItemHandler inv = link(in, LinkRole.INPUT), outv = link(out, LinkRole.OUTPUT);
    final MultiBlockRuntime runtime = new MultiBlockRuntime(ctrl);

    private IItemHandler link(BlockPos pos, LinkRole role) {
        TestParts.Link link = TestParts.place(level, new TestParts.Link(pos));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, pos, role));
        return link.getItemHandler();
    }

    /**
     * Reads item, count pairs; a trailing odd element is dropped by the integer division, and a
     * wrong type throws ClassCastException.
     */
    private static List<IBigItemStack> of(Object... itemsAndCounts) {
        IBigItemStack[] stacks = new IBigItemStack[itemsAndCounts.length / 2];
        for (int i = 0; i < stacks.length; i++) stacks[i] = IBigItemStack.of((Item) itemsAndCounts[2 * i], (int) itemsAndCounts[2 * i + 1]);
        return List.of(stacks);
    }

    private long count(LinkRole role, Item item) {
        return runtime.getItemStorage(role).getCount(item).toLong();
    }

    private String state() {
        return count(LinkRole.INPUT, COBBLE) + " " + count(LinkRole.INPUT, PICK) + " " + count(LinkRole.OUTPUT, COBBLE) + " " + count(LinkRole.OUTPUT, PICK);
    }

    /** Input: 20 cobblestone and a pickaxe; output: seven pickaxes, two free slots. */
    private void stock() {
        inv.insertItem(0, new ItemStack(COBBLE, 20), false);
        inv.insertItem(1, new ItemStack(PICK, 1), false);
        for (int slot = 0; slot < 7; slot++) outv.insertItem(slot, new ItemStack(PICK, 1), false);
    }

    @Test
    void positionsAndItemStorageFollowRoles() {
        BlockPos in2 = new BlockPos(3, 5, 0);
        IItemHandler inv2 = link(in2, LinkRole.INPUT);
        // Positions come back in the order the links were made.
        assertEquals(List.of(in, in2), runtime.getComponentPositions(LinkRole.INPUT));
        assertEquals(List.of(out), runtime.getComponentPositions(LinkRole.OUTPUT));
        assertTrue(runtime.getComponentPositions(LinkRole.FUEL).isEmpty());
        BlockPos probe = new BlockPos(4, 5, 0);
        // Registering testmod:probe again with a different second argument gives a role that still
        // finds the position linked under the first one.
        link(probe, LinkRole.register("testmod:probe", "a"));
        assertEquals(List.of(probe), runtime.getComponentPositions(LinkRole.register("testmod:probe", "b")));

        // All 600 are taken across the two inputs; the second input ends with 24, so the first
        // took 576, the same figure the all-storage test shows.
        assertEquals(Amount.of(600), runtime.getItemStorage(LinkRole.INPUT).insert(IBigItemStack.of(COBBLE, 600), false));
        assertEquals(24, inv2.getStackInSlot(0).m_41613_());
        // Pickaxes take one slot each here, so the third lands in slot 2.
        assertEquals(Amount.of(3), runtime.getItemStorage(LinkRole.OUTPUT).insert(IBigItemStack.of(PICK, 3), false));
        assertEquals(PICK, outv.getStackInSlot(2).m_41720_());
        // Items added through OUTPUT do not show up under INPUT.
        assertEquals(0, count(LinkRole.INPUT, PICK));
    }

    @Test
    void allItemStorageSpansRoles() {
        IItemStorage all = runtime.getAllItemStorage();
        assertEquals(Amount.of(700), all.insert(IBigItemStack.of(COBBLE, 700), false));
        // A Set is compared because it is not fixed which role took 576 and which 124. Later, 50
        // left plus 1102 accepted is 1152, the room for cobblestone across both roles (2 × 576).
        assertEquals(Set.of(576L, 124L), Set.of(count(LinkRole.INPUT, COBBLE), count(LinkRole.OUTPUT, COBBLE)));
        assertEquals(Amount.of(650), all.extract(COBBLE, Amount.of(650), false).getCount());
        assertEquals(Amount.of(50), all.getCount(COBBLE));
        assertEquals(Amount.of(1102), all.insert(IBigItemStack.of(COBBLE, 2000), false));
    }

    @Test
    void processTransferMovesInputsToOutputs() {
        stock();
        // 16 cobblestone and the pickaxe leave the input (20-16=4, 1-1=0), and 10 cobblestone and
        // one pickaxe reach the output (0+10=10, 7+1=8).
        assertTrue(runtime.processTransfer(of(COBBLE, 16, PICK, 1), of(COBBLE, 10, PICK, 1)));
        assertEquals("4 0 10 8", state());
    }

    @Test
    void processTransferRollsBackWhenShortOrFull() {
        stock();
        // The first call is short: two pickaxes are needed and only one is held. The second needs
        // three free output slots (one for cobblestone, two for pickaxes) and only two exist.
        // Neither call changes any count.
        assertFalse(runtime.processTransfer(of(COBBLE, 8, PICK, 2), of(COBBLE, 1)));
        assertEquals("20 1 0 7", state());
        assertFalse(runtime.processTransfer(of(COBBLE, 8, PICK, 1), of(COBBLE, 10, PICK, 2)));
        assertEquals("20 1 0 7", state());
        IBigItemStack fifteen = IBigItemStack.of(COBBLE, 15), pick = IBigItemStack.of(PICK, 1);
        // Repeated entries add up: 15+15=30 cobblestone exceeds the 20 held, and three single
        // pickaxes need three slots against two free.
        assertFalse(runtime.processTransfer(List.of(fifteen, fifteen), List.of()));
        assertFalse(runtime.processTransfer(List.of(), List.of(pick, pick, pick)));
        assertEquals("20 1 0 7", state());
    }

    @Test
    void canProcessChangesNothing() {
        stock();
        // Exactly what is held (20 and 1) with two pickaxes for two free slots passes; one
        // cobblestone too many, or a third pickaxe, fails, and no call changes the counts.
        assertTrue(runtime.canProcess(of(COBBLE, 20, PICK, 1), of(PICK, 2)));
        assertFalse(runtime.canProcess(of(COBBLE, 21), of()));
        assertFalse(runtime.canProcess(of(COBBLE, 1), of(PICK, 3)));
        assertEquals("20 1 0 7", state());
    }
}
