package com.fensavan.api.amount;

import java.math.BigInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * long範囲を超える数量を扱えるアイテムスタック型。
 *
 * 内部処理は常に full Amount 精度で計算し、toVanillaStack 時のみ丸める。
 */
public final class IBigItemStack {

    /** 対象アイテム */
    private final Item item;

    /** NBTタグ（無い場合は null） */
    private final CompoundTag nbt;

    /** 対象アイテムの数量（Amount処理） */
    private final Amount count;

    /**
     * Fields are final and every with-method builds a new stack. A null tag means the stack has no
     * tag.
     */
    private IBigItemStack(Item item, CompoundTag nbt, Amount count) {
        this.item = item;
        this.nbt = nbt;
        this.count = count;
    }

    // ───── ファクトリ ─────

    /**
     * 基本のファクトリメソッド。
     * アイテムの数量を指定してIBigItemStackを生成する。
     * @param item 対象アイテム
     * @param count 数量（long）
     * @return IBigItemStackインスタンス
     */
    public static IBigItemStack of(Item item, long count) {
        // Zero and negative counts are accepted; such stacks report isEmpty.
        return new IBigItemStack(item, null, Amount.of(count));
    }

    /**
     * Amount型で数量指定。
     * @param item 対象アイテム
     * @param count 数量（Amount）
     * @return IBigItemStackインスタンス
     */
    public static IBigItemStack of(Item item, Amount count) {
        return new IBigItemStack(item, null, count);
    }

    /**
     * Vanilla ItemStack から生成する。
     * NBTと数量を移行。
     * @param stack Vanilla ItemStack
     * @return IBigItemStackインスタンス
     */
    public static IBigItemStack of(ItemStack stack) {
        return new IBigItemStack(
            stack.m_41720_(),
            stack.m_41782_() ? stack.m_41783_().m_6426_() : null,  // 既存NBT複製
            Amount.of(stack.m_41613_())
        );
    }

    // ───── アクセス ─────

    /**
     * 新しいカウントで新しいIBigItemStackを生成する。
     * 既存Tag は保持
     * @param newCount 新しいカウント（Amount）
     * @return 新しいIBigItemStack
     */
    public IBigItemStack withCount(Amount newCount) {
        // The same tag object is passed on, not copied, so both stacks share it.
        return new IBigItemStack(item, nbt, newCount);
    }

    /**
     * long値でカウントを更新。
     * 内部的に Amount に変換する。
     * @param newCount 新しいカウント（long）
     * @return 新しいIBigItemStack
     */
    public IBigItemStack withCount(long newCount) {
        return withCount(Amount.of(newCount));
    }

    /** 対象アイテムを取得する */
    public Item getItem() {
        return item;
    }

    /** 数量を取得する（Amount型） */
    public Amount getCount() {
        return count;
    }

    /** NBTタグを取得する */
    public CompoundTag getNbt() {
        return nbt;
    }

    // ───── 状態判定 ─────

    /** 空判定（数量が0以下） */
    public boolean isEmpty() {
        // Negative counts count as empty. A fraction such as 1/2 does not, even though
        // toVanillaStack turns it into an empty stack.
        return count.isZero() || count.isNegative();
    }

    // ───── 変換 ─────

    /**
     * Vanilla ItemStack に安全変換する。
     * 数量を floor して maxCount とアイテムの最大スタック数に丸める。
     * NBTを保持。
     * @param maxCount 最大スタック量
     * @return Vanilla ItemStack
     */
    public ItemStack toVanillaStack(int maxCount) {
        BigInteger floorCount = count.floor();
        // floor drops the fraction first: 5/2 gives 2, while 1/2 gives 0 and an empty stack.
        if (floorCount.signum() <= 0) {
            return ItemStack.f_41583_;  // 数量0以下は空スタック
        }

        // maxCount とアイテムの最大スタック数で制限
        int vanillaCount = floorCount
            .min(BigInteger.valueOf(maxCount))
            .min(BigInteger.valueOf(item.m_41459_()))
            .intValue();

        ItemStack stack = new ItemStack(item, vanillaCount);
        if (nbt != null) {
            stack.m_41751_(nbt.m_6426_());  // NBT複製
        }
        return stack;
    }

    // ───── 比較 ─────

    /**
     * IBigItemStack の同一判定。
     * 対象アイテムとNBTが全く一致か判定。
     * @param other 他のIBigItemStack
     * @return 同一の場合true
     */
    public boolean isSameItem(IBigItemStack other) {
        // Items are compared by reference, and counts are ignored.
        if (this.item != other.item) return false;

        // NBT比較
        if (this.nbt == null && other.nbt == null) return true;
        // Tags are compared with equals. A null tag never matches a present one.
        if (this.nbt != null && other.nbt != null) {
            return this.nbt.equals(other.nbt);
        }
        return false;
    }

    /**
     * Vanilla ItemStack との同一判定。
     * @param other Vanilla ItemStack
     * @return アイテムとNBTが一致する場合true
     */
    public boolean isSameItem(ItemStack other) {
        if (this.item != other.m_41720_()) return false;
        if (this.nbt == null && !other.m_41782_()) return true;
        if (this.nbt != null && other.m_41782_()) {
            return this.nbt.equals(other.m_41783_());
        }
        return false;
    }

    // ───── シリアライズ ─────

    /**
     * NBT形式に変換。
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // The item is stored by its registry id string, and the count as a nested Amount tag.
        tag.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(item).toString());
        tag.m_128365_("count", count.toNbt());
        // The "nbt" entry is written only for a non-null tag, so fromNbt gives null when the entry
        // is missing.
        if (nbt != null) {
            tag.m_128365_("nbt", nbt);
        }
        return tag;
    }

    /**
     * NBT形式から復元。
     */
    public static IBigItemStack fromNbt(CompoundTag tag) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("item")));
        Amount count = Amount.fromNbt(tag.m_128469_("count"));
        CompoundTag nbt = tag.m_128441_("nbt") ? tag.m_128469_("nbt") : null;
        return new IBigItemStack(item, nbt, count);
    }

    /**
     * 表示用文字列。
     * "数量x アイテム" 形式で表示。
     */
    @Override
    public String toString() {
        return count.toDisplayString() + "x " + item;
    }
}
