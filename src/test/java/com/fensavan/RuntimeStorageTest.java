/*
 * Registers a test battery block as a FUEL linkable whose energy, fluid and generic storage all
 * come from Cell objects in a static map keyed by position. runtimeWithCells places a controller
 * and two linked cells of capacity 100 at x = 1 and x = 2, replacing any cells left there by an
 * earlier test. The tests then check that MultiBlockRuntime's combined storages report the sum of
 * what each cell moved and honour simulate. The last test checks how ForgeItemHandlerAdapter
 * counts items on a plain ItemStackHandler.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.amount.ResourceKey;
import com.fensavan.api.behavior.ForgeItemHandlerAdapter;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.api.storage.IEnergyStorage;
import com.fensavan.api.storage.IFluidStorage;
import com.fensavan.api.storage.IGenericStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class RuntimeStorageTest {
    static final Block BATTERY = TestParts.register("battery");
    static final Fluid WATER = new Fluid();
    /**
     * Shared by the behaviour and all tests; each call to runtimeWithCells overwrites the two used
     * positions with fresh cells.
     */
    static final Map<BlockPos, Cell> CELLS = new HashMap<>();

    static {
        MultiBlockRegistry.registerAsLinkable(BATTERY, LinkRole.FUEL, new LinkableBehavior() {
            @Override
            public IEnergyStorage getEnergyStorage(Level level, BlockPos pos) {
                // All three lookups return the cell at the position, or null where none is stored.
                return CELLS.get(pos);
            }

            @Override
            public IFluidStorage getFluidStorage(Level level, BlockPos pos) {
                return CELLS.get(pos);
            }

            @Override
            public IGenericStorage getGenericStorage(Level level, BlockPos pos, ResourceKey key) {
                return CELLS.get(pos);
            }
        });
    }

    /** One cell of a test battery: energy, a generic resource and water from the same count. */
    static class Cell implements IEnergyStorage, IGenericStorage, IFluidStorage {
        /**
         * A single count backs all three views, so energy, generic amount and water are the same
         * number.
         */
        long stored;
        final long capacity;

        Cell(long stored, long capacity) {
            this.stored = stored;
            this.capacity = capacity;
        }

        public Amount insert(Amount amount, boolean simulate) {
            // Clamps to the free room: stored 30 with capacity 100 and 500 offered moves 70.
            long moved = Math.min(amount.toLong(), capacity - stored);
            if (!simulate) stored += moved;
            return Amount.of(moved);
        }

        public Amount extract(Amount amount, boolean simulate) {
            long moved = Math.min(amount.toLong(), stored);
            if (!simulate) stored -= moved;
            return Amount.of(moved);
        }

        public Amount getStored() { return Amount.of(stored); }
        public Amount getCapacity() { return Amount.of(capacity); }
        public ResourceKey getResourceKey() { return ResourceKey.ENERGY; }
        public Amount insertFluid(FluidStack fluid, Amount amount, boolean simulate) { return insert(amount, simulate); }
        public FluidStack extractFluid(FluidStack fluid, Amount amount, boolean simulate) {
            // Always hands back WATER whatever fluid was asked for, with the moved amount narrowed
            // to int.
            return new FluidStack(WATER, (int) extract(amount, simulate).toLong());
        }
        public Amount getFluidAmount(FluidStack fluid) { return getStored(); }
        public List<FluidStack> getContents() { return List.of(new FluidStack(WATER, (int) stored)); }
    }

    private MultiBlockRuntime runtimeWithCells(long first, long second) {
        Level level = new MinecraftServer().overworld();
        BlockPos ctrlPos = new BlockPos(0, 5, 0);
        TestParts.place(level, new TestParts.Controller(ctrlPos));
        for (BlockPos pos : List.of(new BlockPos(1, 5, 0), new BlockPos(2, 5, 0))) {
            // The cell at x = 1 gets first, and the one at x = 2 gets second.
            CELLS.put(pos, new Cell(pos.m_123341_() == 1 ? first : second, 100));
            TestParts.place(level, new TestParts.Link(pos, BATTERY));
            assertTrue(MultiBlockNetwork.link(level, ctrlPos, pos, LinkRole.FUEL));
        }
        return new MultiBlockRuntime((AbstractMultiBlockController) level.m_7702_(ctrlPos));
    }

    @Test
    void consumeEnergyTakesFromTheLinkedStoragesAndHonoursSimulate() {
        MultiBlockRuntime runtime = runtimeWithCells(30, 40);
        // Simulating 50 out of 30 + 40 reports 50 and leaves the total at 70.
        assertEquals(Amount.of(50), runtime.consumeEnergy(Amount.of(50), true));
        assertEquals(Amount.of(70), runtime.getEnergyStorage(LinkRole.FUEL).getStored());
        // A real request for 100 can only take the 70 held, emptying both cells.
        assertEquals(Amount.of(70), runtime.consumeEnergy(Amount.of(100), false));
        assertTrue(runtime.getEnergyStorage(LinkRole.FUEL).isEmpty());
    }

    @Test
    void combinedStoragesReportWhatTheirChildrenMoved() {
        MultiBlockRuntime runtime = runtimeWithCells(30, 40);
        IEnergyStorage energy = runtime.getEnergyStorage(LinkRole.FUEL);
        // 70 - 60 leaves 10, so the 500 offered fills the 200 total capacity by 190.
        assertEquals(Amount.of(60), energy.extract(Amount.of(60), false));
        assertEquals(Amount.of(10), energy.getStored());
        assertEquals(Amount.of(190), energy.insert(Amount.of(500), false));

        IGenericStorage generic = runtime.getGenericStorage(LinkRole.FUEL, ResourceKey.ENERGY).orElseThrow();
        // The generic view sees the same cells: from 200 stored, 120 out leaves 80, and the 110
        // offered fits in the 120 free.
        assertEquals(Amount.of(120), generic.extract(Amount.of(120), false));
        assertEquals(Amount.of(110), generic.insert(Amount.of(110), false));

        IFluidStorage fluid = runtime.getFluidStorage(LinkRole.FUEL);
        // After 80 + 110 = 190 stored, draining 150 leaves 40, so filling accepts 200 - 40 = 160.
        FluidStack drained = fluid.extractFluid(new FluidStack(WATER, 1), Amount.of(150), false);
        assertEquals(150, drained.getAmount());
        assertEquals(Amount.of(40), fluid.getFluidAmount(drained));
        assertEquals(Amount.of(160), fluid.insertFluid(drained, Amount.of(500), false));
    }

    @Test
    void plainHandlerCountsOnlyWhatFitsItsItem() {
        ItemStackHandler handler = new ItemStackHandler(1);
        // The single slot takes one pickaxe, so the adapter reports ONE of the three offered and
        // the slot holds one.
        assertEquals(Amount.ONE, ForgeItemHandlerAdapter.of(handler).insert(IBigItemStack.of(TestItems.PICKAXE, 3), false));
        assertEquals(1, handler.getStackInSlot(0).m_41613_());
    }
}
