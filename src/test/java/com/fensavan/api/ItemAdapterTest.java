/*
 * Checks ForgeItemHandlerAdapter, which wraps a Forge ItemStackHandler as an IItemStorage counted
 * in Amount. A plain handler fills slot by slot up to 64 each and is drained across slots; insert
 * returns how much was accepted. A handler implementing IBigIntegerItemHandler is driven through
 * its BigInteger methods, whose default forms clamp requests beyond int and filter by item.
 */
package com.fensavan.api;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.TestItems;
import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.behavior.ForgeItemHandlerAdapter;
import com.fensavan.api.compat.IBigIntegerItemHandler;
import com.fensavan.api.storage.IItemStorage;

import java.math.BigInteger;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class ItemAdapterTest {

    /** What the mod's mixin makes of every ItemStackHandler in the game. */
    static class BigHandler extends ItemStackHandler implements IBigIntegerItemHandler {
        BigHandler(int size) {
            super(size);
        }
    }

    @Test
    void plainHandlerFillsSlotsInOrderAndExtractsAcrossThem() {
        ItemStackHandler handler = new ItemStackHandler(2);
        IItemStorage storage = ForgeItemHandlerAdapter.of(handler);

        // 100 cobblestone fill slot 0 to 64 and put the other 36 into slot 1.
        assertEquals(Amount.of(100), storage.insert(IBigItemStack.of(TestItems.COBBLESTONE, 100), false));
        assertEquals(64, handler.getStackInSlot(0).m_41613_());
        assertEquals(36, handler.getStackInSlot(1).m_41613_());
        // Simulated, 50 more fit only 28, that is 2 × 64 − 100, and the count stays 100 because
        // nothing is moved.
        assertEquals(Amount.of(28), storage.insert(IBigItemStack.of(TestItems.COBBLESTONE, 50), true));
        assertEquals(Amount.of(100), storage.getCount(TestItems.COBBLESTONE));

        // Extracting 70 draws from both slots, leaving 30.
        assertEquals(Amount.of(70), storage.extract(TestItems.COBBLESTONE, Amount.of(70), false).getCount());
        assertEquals(Amount.of(30), storage.getCount(TestItems.COBBLESTONE));
        // Asking for an item that is not held gives a zero count rather than an error.
        assertTrue(storage.extract(TestItems.PICKAXE, Amount.of(5), false).getCount().isZero());
        // Capacity here is two slots at 64 each, 128.
        assertEquals(Amount.of(128), storage.getCapacity());
        assertEquals(1, storage.getContents().size());
    }

    @Test
    void bigHandlerTakesAmountsPastLong() {
        BigHandler handler = new BigHandler(2);
        IItemStorage storage = ForgeItemHandlerAdapter.of(handler);
        Amount huge = Amount.of(BigInteger.TEN.pow(20));

        // 10^20 is far past long, yet the two slots still take only 64 each, 128 in all.
        assertEquals(Amount.of(128), storage.insert(IBigItemStack.of(TestItems.COBBLESTONE, huge), false));
        assertEquals(Amount.of(128), storage.getCount(TestItems.COBBLESTONE));
        assertEquals(Amount.of(100), storage.extract(TestItems.COBBLESTONE, Amount.of(100), false).getCount());
        assertEquals(Amount.of(28), storage.getCount(TestItems.COBBLESTONE));

        // Raising getSlotLimitBig to 10^20 still lets only 64 cobblestone into the one slot
        // through the adapter.
        BigHandler unbounded = new BigHandler(1) {
            @Override
            public BigInteger getSlotLimitBig(int slot) {
                return BigInteger.TEN.pow(20);
            }
        };
        assertEquals(Amount.of(64), ForgeItemHandlerAdapter.of(unbounded).insert(IBigItemStack.of(TestItems.COBBLESTONE, huge), false));
    }

    @Test
    void bigDefaultsClampToIntAndMatchTheFilter() {
        BigHandler handler = new BigHandler(1);
        ItemStack stack = new ItemStack(TestItems.COBBLESTONE, 1);
        BigInteger beyondInt = BigInteger.valueOf(Integer.MAX_VALUE).add(BigInteger.TEN);

        // Inserting Integer.MAX_VALUE + 10 does not overflow: the slot takes 64, its limit.
        assertEquals(BigInteger.valueOf(64), handler.insertItemBig(0, stack, beyondInt, false));
        // Extraction filters by item, so asking a cobblestone slot for pickaxes gives zero.
        assertEquals(BigInteger.ZERO, handler.extractItemBig(0, TestItems.PICKAXE, BigInteger.TEN, false));
        assertEquals(BigInteger.TEN, handler.extractItemBig(0, TestItems.COBBLESTONE, BigInteger.TEN, false));
        // 64 − 10 = 54 left.
        assertEquals(BigInteger.valueOf(54), handler.getTotalCountBig(TestItems.COBBLESTONE));
        assertEquals(BigInteger.valueOf(64), handler.getSlotLimitBig(0));
    }
}
