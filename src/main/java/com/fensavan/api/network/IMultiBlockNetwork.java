package com.fensavan.api.network;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.amount.ResourceKey;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.storage.IEnergyStorage;
import com.fensavan.api.storage.IFluidStorage;
import com.fensavan.api.storage.IGenericStorage;
import com.fensavan.api.storage.IItemStorage;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * マルチブロックネットワーク（外部に公開するインターフェース）
 *
 * Mod開発者がコントローラーの情報にアクセスするときはこのインターフェースを通す。
 */
public interface IMultiBlockNetwork {

    /** ネットワークを形成しているコントローラーの座標 */
    BlockPos getControllerPos();

    /** 構造定義ID */
    ResourceLocation getStructureId();

    /** ネットワークが稼働中か（構造が正しく形成されているか） */
    boolean isFormed();

    /** ネットワークが存在するワールド */
    Level getLevel();

    // ================================================================
    // コンポーネント取得
    // ================================================================

    /**
     * 指定した役割のコンポーネント座標リストを取得する
     *
     * @param role 取得したい LinkRole
     */
    List<BlockPos> getComponentPositions(LinkRole role);

    /** 指定した役割の IItemStorage を取得する */
    IItemStorage getItemStorage(LinkRole role);

    /** ネットワーク全体の IItemStorage */
    IItemStorage getAllItemStorage();

    /** 指定した役割の IEnergyStorage を取得する */
    IEnergyStorage getEnergyStorage(LinkRole role);

    /** 指定した役割の IFluidStorage を取得する */
    IFluidStorage getFluidStorage(LinkRole role);

    /**
     * 汎用リソースストレージを取得する（任意の ResourceKey に対応）
     *
     * @param role 取得したい LinkRole
     * @param type リソースの種別
     */
    Optional<IGenericStorage> getGenericStorage(LinkRole role, ResourceKey type);

    // ================================================================
    // アクション
    // ================================================================

    /**
     * リソースをバッチで一括処理する
     */
    boolean processTransfer(List<IBigItemStack> inputs, List<IBigItemStack> outputs);

    /**
     * リソース処理が可能かチェックだけ行う（消費しない）
     */
    boolean canProcess(List<IBigItemStack> inputs, List<IBigItemStack> outputs);

    /**
     * エネルギーを一括消費する
     *
     * @return 実際に消費できた量
     */
    Amount consumeEnergy(Amount amount, boolean simulate);

    // ================================================================
    // 変化通知
    // ================================================================

    /**
     * ネットワーク内に変化が起きたときに呼ばれるリスナーを登録する。
     */
    void addChangeListener(NetworkChangeListener listener);

    /**
     * ネットワーク内のコンポーネント変化を通知するリスナー
     */
    @FunctionalInterface
    interface NetworkChangeListener {
        /**
         * @param network このネットワーク
         * @param changedPos 変化した座標
         * @param role       変化したロール
         */
        void onChanged(IMultiBlockNetwork network, BlockPos changedPos, LinkRole role);
    }
}
