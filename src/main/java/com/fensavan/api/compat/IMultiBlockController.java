package com.fensavan.api.compat;

import com.fensavan.api.behavior.LinkRole;

import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * リンクを管理するコントローラー（Mod開発者が BlockEntity に実装）
 *
 * 使用例：
 *   public class ModPortControllerEntity extends BlockEntity
 *           implements IMultiBlockController {
 *
 *       private final Map<BlockPos, LinkRole> linkedBlocks = new HashMap<>();
 *
 *       @Override
 *       public void addLink(BlockPos pos, LinkRole role) {
 *           linkedBlocks.put(pos, role);
 *       }
 *       ...
 *   }
 */
public interface IMultiBlockController {

    /**
     * 接続されたリンクブロックを登録する
     */
    void addLink(BlockPos pos, LinkRole role);

    /**
     * リンクを解除する
     */
    void removeLink(BlockPos pos);

    /**
     * 特定の座標にリンクが存在するか
     */
    boolean hasLink(BlockPos pos);

    /**
     * すべてのリンクを取得する
     */
    Map<BlockPos, LinkRole> getLinkedBlocks();
}
