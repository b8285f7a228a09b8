/*
 * Static helpers that keep both sides of a controller-to-part connection in step. Each call looks
 * up the controller and the part as block entities at the given positions and returns false if
 * either is absent. Otherwise it updates the controller's side first and then the part's own
 * controller record. link refuses parts already tied to a different controller, while unlink and
 * changeRole need the controller to report the part through hasLink.
 */
package com.fensavan;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.compat.IMultiBlockController;
import com.fensavan.api.compat.IMultiBlockLink;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * コントローラーとリンクパーツ間の接続を管理するネットワーククラス。
 * static メソッドのみで構成される。
 */
public final class MultiBlockNetwork {

    /**
     * Cannot be instantiated; every member is static.
     */
    private MultiBlockNetwork() {}

    // ── 接続 API ──────────────────────────────────────────────

    /**
     * リンクパーツをコントローラー配下に登録する。
     *
     * @param level           ワールド
     * @param controllerPos   コントローラーの BlockPos
     * @param linkPartPos     登録したいパーツの BlockPos
     * @param role            パーツのロール（入力/出力/燃料 …）
     * @return                登録に成功すれば true
     */
    public static boolean link(
            Level level,
            BlockPos controllerPos,
            BlockPos linkPartPos,
            LinkRole role) {

        IMultiBlockController ctrl  = getController(level, controllerPos).orElse(null);
        IMultiBlockLink      link  = getLinkBlock(level, linkPartPos).orElse(null);

        // A missing block entity, or one of the wrong type, at either position ends with false
        // before any state changes.
        if (ctrl == null || link == null) return false;

        // 既に他のコントローラーに繋がっている場合は拒否
        if (link.isConnected() && !link.getControllerPos().equals(controllerPos)) {
            // Linking again to the same controller passes this check, so calling link for a part
            // that is already connected runs addLink again with the new role.
            return false;
        }

        // Controller first, then part; both calls are needed so that each side names the other.
        ctrl.addLink(linkPartPos, role);
        link.connectToController(controllerPos, role);
        return true;
    }

    /**
     * リンクパーツをコントローラーから解除する。
     */
    public static boolean unlink(Level level, BlockPos controllerPos, BlockPos linkPartPos) {
        IMultiBlockController ctrl  = getController(level, controllerPos).orElse(null);
        IMultiBlockLink      link  = getLinkBlock(level, linkPartPos).orElse(null);

        if (ctrl == null || link == null) return false;
        // Returns false when the controller does not list this part, which includes a part linked
        // to some other controller; nothing changes in that case.
        if (!ctrl.hasLink(linkPartPos)) return false;

        ctrl.removeLink(linkPartPos);
        link.disconnectController();
        return true;
    }

    /**
     * リンクのロールを変更する（接続済みパーツのロール更新）。
     */
    public static boolean changeRole(Level level, BlockPos controllerPos, BlockPos linkPartPos, LinkRole newRole) {
        IMultiBlockController ctrl = getController(level, controllerPos).orElse(null);
        IMultiBlockLink      link = getLinkBlock(level, linkPartPos).orElse(null);

        if (ctrl == null || link == null) return false;
        if (!ctrl.hasLink(linkPartPos)) return false;

        // 同じ位置で再登録してロールを上書き
        ctrl.addLink(linkPartPos, newRole);
        // Gives the part the same controller and the new role, so its record matches the
        // controller's entry written just above.
        link.connectToController(controllerPos, newRole);
        return true;
    }

    // ── ヘルパー ─────────────────────────────────────────────

    private static Optional<IMultiBlockController> getController(Level level, BlockPos pos) {
        // Empty when there is no block entity at pos or it does not implement
        // IMultiBlockController.
        BlockEntity be = level.m_7702_(pos);
        return be instanceof IMultiBlockController c
                ? Optional.of(c)
                : Optional.empty();
    }

    private static Optional<IMultiBlockLink> getLinkBlock(Level level, BlockPos pos) {
        // The same check for IMultiBlockLink; a block entity that implements both interfaces
        // passes both lookups.
        BlockEntity be = level.m_7702_(pos);
        return be instanceof IMultiBlockLink l
                ? Optional.of(l)
                : Optional.empty();
    }
}
