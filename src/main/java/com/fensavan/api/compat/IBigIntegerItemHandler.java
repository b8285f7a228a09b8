/*
 * Adapts BigInteger amounts to the int-based IItemHandler calls. insertItemBig and extractItemBig
 * cap the request at Integer.MAX_VALUE, call insertItem, extractItem or getStackInSlot on the
 * implementing handler, and widen the int result back to BigInteger. getTotalCountBig walks
 * getSlots() and getStackInSlot. An implementer only needs the plain IItemHandler methods.
 */
package com.fensavan.api.compat;

import java.math.BigInteger;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public interface IBigIntegerItemHandler extends IItemHandler {

    /** スロットの上限を BigInteger で返す */
    default BigInteger getSlotLimitBig(int slot) {
        return BigInteger.valueOf(getSlotLimit(slot));
    }

    /**
     * バッファから機械のスロットへ、巨大数を搬入する（int の上限で切り詰める）
     * @return 実際にスロットへ搬入された個数
     */
    default BigInteger insertItemBig(int slot, ItemStack stack, BigInteger amount, boolean simulate) {
        // Any amount above Integer.MAX_VALUE is capped before the int calls, so 5,000,000,000
        // becomes 2147483647, and the rest is neither inserted nor reported.
        int intAmount = amount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
        ItemStack toInsert = stack.m_41777_();
        toInsert.m_41764_(intAmount);

        ItemStack leftover = this.insertItem(slot, toInsert, simulate);
        // The returned count is what the handler accepted: intAmount minus leftover.m_41613_().
        // With simulate true it is taken from the simulated result.
        return BigInteger.valueOf(intAmount - leftover.m_41613_());
    }

    /**
     * 機械からバッファへ、巨大数を抽出する
     * @return 実際に抽出された個数
     */
    default BigInteger extractItemBig(int slot, Item filter, BigInteger amount, boolean simulate) {
        int intAmount = amount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
        ItemStack inSlot = this.getStackInSlot(slot);

        // Matching uses reference equality on Item, so only the exact filter item is taken. Any
        // other item gives zero without extractItem being called.
        if (!inSlot.m_41619_() && inSlot.m_41720_() == filter) {
            int want = Math.min(intAmount, inSlot.m_41613_());
            ItemStack extracted = this.extractItem(slot, want, simulate);
            return BigInteger.valueOf(extracted.m_41613_());
        }
        return BigInteger.ZERO;
    }

    /** 在庫チェック用：特定のアイテムが全スロット合計で何個あるか */
    default BigInteger getTotalCountBig(Item item) {
        // A long accumulator keeps the sum of many int counts from overflowing before it is
        // widened.
        long total = 0;
        for (int i = 0; i < this.getSlots(); i++) {
            ItemStack s = this.getStackInSlot(i);
            if (!s.m_41619_() && s.m_41720_() == item) {
                total += s.m_41613_();
            }
        }
        return BigInteger.valueOf(total);
    }
}
