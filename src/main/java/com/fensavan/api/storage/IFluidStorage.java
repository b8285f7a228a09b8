package com.fensavan.api.storage;

import com.fensavan.api.amount.Amount;

import java.util.List;

import net.minecraftforge.fluids.FluidStack;

/**
 * 流体ストレージのインターフェース
 */
public interface IFluidStorage {
    /**
     * 流体を挿入
     * 
     * @param fluid    流体
     * @param amount   挿入量
     * @param simulate シミュレーション
     * @return 実際に挿入できた量
     */
    Amount insertFluid(FluidStack fluid, Amount amount, boolean simulate);

    /**
     * 流体を抽出
     * 
     * @param fluid    検索する流体
     * @param amount   抽出量
     * @param simulate シミュレーション
     * @return 実際に抽出された量
     */
    FluidStack extractFluid(FluidStack fluid, Amount amount, boolean simulate);

    /**
     * 特定の流体量を取得
     * 
     * @param fluid 検索する流体
     * @return 保持量
     */
    Amount getFluidAmount(FluidStack fluid);

    /**
     * 最大容量を取得
     * 
     * @return 最大容量
     */
    Amount getCapacity();

    /**
     * 現在保持している流体一覧を取得
     * 
     * @return 流体スタックのリスト
     */
    List<FluidStack> getContents();
}
