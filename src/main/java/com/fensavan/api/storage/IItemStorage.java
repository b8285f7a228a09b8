package com.fensavan.api.storage;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * アイテムストレージのインターフェース
 * 
 * 大量のアイテムを格納できる。
 */
public interface IItemStorage {
    /**
     * アイテムを挿入
     * 
     * @param stack    挿入するアイテムスタック
     * @param simulate シミュレーション
     * @return 実際に挿入できた量
     */
    Amount insert(IBigItemStack stack, boolean simulate);

    /**
     * アイテムを抽出
     * 
     * @param item     検索するアイテム
     * @param amount   抽出量
     * @param simulate シミュレーション
     * @return 抽出されたスタック
     */
    IBigItemStack extract(Item item, Amount amount, boolean simulate);

    /**
     * 特定のアイテムの保持量を取得
     * 
     * @param item 検索するアイテム
     * @return 保持量
     */
    Amount getCount(Item item);

    /**
     * 最大容量を取得
     * 
     * @return 最大容量
     */
    Amount getCapacity();

    /**
     * 現在保持しているアイテム一覧を取得
     * 
     * @return アイテムスタックのリスト
     */
    List<IBigItemStack> getContents();

    /**
     * ストレージが空かどうか
     * 
     * @return 空の場合はtrue
     */
    default boolean isEmpty() {
        // Emptiness is judged by the contents list alone, so getContents() must leave out
        // zero-count stacks, or this reports false for a storage that holds nothing.
        return getContents().isEmpty();
    }
}
