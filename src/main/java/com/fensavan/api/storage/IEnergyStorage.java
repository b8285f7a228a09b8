package com.fensavan.api.storage;

import com.fensavan.api.amount.Amount;

/**
 * エネルギーストレージのインターフェース
 */
public interface IEnergyStorage {
    /**
     * エネルギーを挿入
     * 
     * @param amount   挿入する量
     * @param simulate シミュレーションモード(trueの場合は実際には挿入しない)
     * @return 実際に挿入できた量
     */
    Amount insert(Amount amount, boolean simulate);

    /**
     * エネルギーを取り出す
     * 
     * @param amount   取り出す量
     * @param simulate シミュレーションモード
     * @return 実際に取り出せた量
     */
    Amount extract(Amount amount, boolean simulate);

    /**
     * 現在のストレージ量を取得
     * 
     * @return 現在のエネルギー量
     */
    Amount getStored();

    /**
     * 最大容量を取得
     * 
     * @return エネルギーの最大容量
     */
    Amount getCapacity();

    /**
     * エネルギーが空かどうか
     * 
     * @return 空の場合はtrue
     */
    default boolean isEmpty() {
        // Empty means the stored Amount reports zero; capacity plays no part.
        return getStored().isZero();
    }

    /**
     * エネルギーが満杯かどうか
     * 
     * @return 満杯の場合はtrue
     */
    default boolean isFull() {
        // Uses greater-or-equal, so a storage holding more than its capacity still counts as full.
        return getStored().isGreaterThanOrEqual(getCapacity());
    }

    /**
     * 残り空き容量を取得
     * 
     * @return 空き容量
     */
    default Amount getFree() {
        // Free space is capacity minus stored, worked out fresh from both getters on each call.
        return getCapacity().subtract(getStored());
    }
}
