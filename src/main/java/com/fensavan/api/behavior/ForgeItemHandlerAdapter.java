/*
 * Exposes a Forge IItemHandler as an IItemStorage, choosing once at construction between a path
 * through IBigIntegerItemHandler's BigInteger methods and a path through plain int slot calls.
 * Insert and extract walk slots in index order, moving into or out of each until the requested
 * amount is reached, and report what actually moved as an Amount. The simulate flag is passed
 * straight to the handler. Count, capacity and contents are read slot by slot, except that the big
 * path asks the handler for its total count.
 */
package com.fensavan.api.behavior;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.compat.IBigIntegerItemHandler;
import com.fensavan.api.storage.IItemStorage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * 既存のIItemHandlerをIItemStorageとして使用するアダプタ。
 * IBigIntegerItemHandlerが実装されていればそのまま委譲、
 * 実装されていなければ int 単位で操作する（既存互換）。
 */
public final class ForgeItemHandlerAdapter implements IItemStorage {

    private final IItemHandler handler;
    /**
     * Fixed at construction; every big-path method casts handler to IBigIntegerItemHandler because
     * this flag was true.
     */
    private final boolean hasBigSupport;

    private ForgeItemHandlerAdapter(IItemHandler handler) {
        this.handler = handler;
        this.hasBigSupport = handler instanceof IBigIntegerItemHandler;
    }

    public static ForgeItemHandlerAdapter of(IItemHandler handler) {
        return new ForgeItemHandlerAdapter(handler);
    }

    @Override
    public Amount insert(IBigItemStack stack, boolean simulate) {
        if (hasBigSupport) {
            return insertBig(stack, simulate);
        }
        return insertLegacy(stack, simulate);
    }

    private Amount insertBig(IBigItemStack stack, boolean simulate) {
        IBigIntegerItemHandler bigHandler = (IBigIntegerItemHandler) handler;
        BigInteger remaining = stack.getCount().floor();
        BigInteger inserted = BigInteger.ZERO;

        // Each slot is offered up to its limit and the handler reports what it took. For example,
        // 100 items with 64-item slots tries 64 in slot 0, then 36 in slot 1 if slot 0 took all
        // 64; the loop stops once remaining reaches zero.
        for (int slot = 0; slot < handler.getSlots() && remaining.signum() > 0; slot++) {
            BigInteger slotLimit = bigHandler.getSlotLimitBig(slot);
            BigInteger tryAmount = remaining.min(slotLimit);
            if (tryAmount.signum() > 0) {
                // The vanilla stack only carries the item, so its count is clamped to the int
                // range; the full amount is passed to insertItemBig.
                ItemStack toInsert = stack.toVanillaStack(tryAmount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue());
                BigInteger actuallyInserted = bigHandler.insertItemBig(slot, toInsert, tryAmount, simulate);
                inserted = inserted.add(actuallyInserted);
                // Subtracting what was actually taken, not tryAmount, lets a partly filled slot
                // pass its overflow on to the next slot.
                remaining = remaining.subtract(actuallyInserted);
            }
        }
        return Amount.of(inserted);
    }

    private Amount insertLegacy(IBigItemStack stack, boolean simulate) {
        // Requests above Long.MAX_VALUE are clamped here, so at most that many are inserted.
        long remaining = stack.getCount().floor().min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
        long inserted = 0;

        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            // The cast cannot overflow: the minimum never exceeds getSlotLimit, which is already
            // an int.
            int tryAmount = (int) Math.min(remaining, handler.getSlotLimit(slot));
            if (tryAmount > 0) {
                ItemStack toInsert = stack.toVanillaStack(tryAmount);
                ItemStack leftover = handler.insertItem(slot, toInsert, simulate);
                // The amount taken is the drop in m_41613_() from the offered stack to the
                // leftover the handler returns.
                inserted += toInsert.m_41613_() - leftover.m_41613_();
                remaining -= toInsert.m_41613_() - leftover.m_41613_();
            }
        }
        return Amount.of(inserted);
    }

    @Override
    public IBigItemStack extract(Item item, Amount maxAmount, boolean simulate) {
        if (hasBigSupport) {
            return extractBig(item, maxAmount, simulate);
        }
        return extractLegacy(item, maxAmount, simulate);
    }

    private IBigItemStack extractBig(Item item, Amount maxAmount, boolean simulate) {
        IBigIntegerItemHandler bigHandler = (IBigIntegerItemHandler) handler;
        BigInteger maxCount = maxAmount.floor();
        BigInteger extracted = BigInteger.ZERO;

        // Only slots holding this exact Item instance are drained; the loop ends once extracted
        // reaches maxCount.
        for (int slot = 0; slot < handler.getSlots() && extracted.compareTo(maxCount) < 0; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (!inSlot.m_41619_() && inSlot.m_41720_() == item) {
                // want is the rest still needed, capped by the slot's m_41613_(); for example,
                // maxCount 100, extracted 64 and a slot reporting 50 gives 36.
                BigInteger want = maxCount.subtract(extracted).min(BigInteger.valueOf(inSlot.m_41613_()));
                BigInteger got = bigHandler.extractItemBig(slot, item, want, simulate);
                extracted = extracted.add(got);
            }
        }

        // When nothing moved, the result still names the requested item, with Amount.ZERO.
        if (extracted.signum() == 0) return IBigItemStack.of(item, Amount.ZERO);
        return IBigItemStack.of(item, Amount.of(extracted));
    }

    private IBigItemStack extractLegacy(Item item, Amount maxAmount, boolean simulate) {
        long maxLong = maxAmount.floor().min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
        long extracted = 0;

        for (int slot = 0; slot < handler.getSlots() && extracted < maxLong; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (!inSlot.m_41619_() && inSlot.m_41720_() == item) {
                // The cast cannot overflow because the value is at most the int from m_41613_().
                int want = (int) Math.min(maxLong - extracted, inSlot.m_41613_());
                ItemStack got = handler.extractItem(slot, want, simulate);
                extracted += got.m_41613_();
            }
        }

        if (extracted == 0) return IBigItemStack.of(item, Amount.ZERO);
        return IBigItemStack.of(item, Amount.of(extracted));
    }

    @Override
    public Amount getCount(Item item) {
        if (hasBigSupport) {
            IBigIntegerItemHandler bigHandler = (IBigIntegerItemHandler) handler;
            return Amount.of(bigHandler.getTotalCountBig(item));
        }
        long count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack s = handler.getStackInSlot(slot);
            if (!s.m_41619_() && s.m_41720_() == item) count += s.m_41613_();
        }
        return Amount.of(count);
    }

    @Override
    public Amount getCapacity() {
        // Capacity is the sum of per-slot limits, regardless of what the slots already hold.
        if (hasBigSupport) {
            IBigIntegerItemHandler bigHandler = (IBigIntegerItemHandler) handler;
            BigInteger cap = BigInteger.ZERO;
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                cap = cap.add(bigHandler.getSlotLimitBig(slot));
            }
            return Amount.of(cap);
        }
        // A long total keeps many int slot limits from overflowing an int sum.
        long cap = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            cap += handler.getSlotLimit(slot);
        }
        return Amount.of(cap);
    }

    @Override
    public List<IBigItemStack> getContents() {
        List<IBigItemStack> result = new ArrayList<>();
        // One entry per non-empty slot, so the same item in two slots appears twice.
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack s = handler.getStackInSlot(slot);
            if (!s.m_41619_()) {
                result.add(IBigItemStack.of(s));
            }
        }
        return result;
    }
}
