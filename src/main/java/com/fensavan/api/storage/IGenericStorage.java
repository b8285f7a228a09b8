package com.fensavan.api.storage;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.ResourceKey;

/**
 * 汎用ストレージのインターフェース
 * 
 * <p>
 * 資源タイプに依存しない汎用ストレージ。
 * どのような種類のResourceKeyを持っていても使用できるため、
 * 新しい資源タイプの追加時にもインターフェースの変更が不要。
 * </p>
 */
public interface IGenericStorage {

    /**
     * このストレージが扱う資源タイプを取得
     * 
     * @return 資源タイプのキー
     */
    ResourceKey getResourceKey();

    /**
     * 資源を挿入
     * 
     * @param amount   挿入するAmount
     * @param simulate シミュレーション
     * @return 実際に挿入できた量
     */
    Amount insert(Amount amount, boolean simulate);

    /**
     * 資源を抽出
     * 
     * @param amount   抽出するAmount
     * @param simulate シミュレーション
     * @return 実際に抽出された量
     */
    Amount extract(Amount amount, boolean simulate);

    /**
     * 現在保持量を取得
     * 
     * @return 保持量
     */
    Amount getStored();

    /**
     * 最大容量を取得
     * 
     * @return 最大容量
     */
    Amount getCapacity();
}
