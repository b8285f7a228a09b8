package com.fensavan.api.compat;

import com.fensavan.api.behavior.LinkRole;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraftforge.items.IItemHandler;

/**
 * Link対応ブロックが実装するべきインターフェース
 *
 * 使用例（Mod開発者側の BlockEntity）：
 *   public class ModItemPortEntity extends BlockEntity
 *           implements IMultiBlockLink {
 *
 *       private BlockPos controllerPos;
 *       private final IItemHandler handler = new ModItemHandler(this);
 *
 *       @Override
 *       public void connectToController(BlockPos pos, LinkRole role) {
 *           this.controllerPos = pos;
 *       }
 *       ...
 *   }
 */
public interface IMultiBlockLink {

    /**
     * コントローラーに接続する
     *
     * @param controllerPos コントローラーの座標
     * @param role          この Link の役割
     */
    void connectToController(BlockPos controllerPos, LinkRole role);

    /**
     * コントローラーから切断する
     */
    void disconnectController();

    /**
     * コントローラーに接続されているか
     */
    boolean isConnected();

    /**
     * 接続先のコントローラー座標を取得する
     * 未接続の場合は null
     */
    @Nullable
    BlockPos getControllerPos();

    /**
     * この Link の役割を返す
     */
    LinkRole getRole();

    /**
     * コントローラーが参照する IItemHandler を返す
     */
    IItemHandler getItemHandler();
}
