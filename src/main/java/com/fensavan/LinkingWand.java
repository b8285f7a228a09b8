/*
 * A wand item that keeps a controller position and a role index in its stack tag, and uses them to
 * connect link blocks to that controller through MultiBlockNetwork. Using it on a controller block
 * entity stores that position. Using it on a link block connects it, re-roles it or, when m_6144_
 * is true, unlinks it against the stored position, and the role index then moves on. Using it in
 * the air on the server sends an OpenMapPacket for the stored controller, and the tooltip shows
 * the stored position and the next role.
 */
package com.fensavan;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.compat.IMultiBlockController;
import com.fensavan.api.compat.IMultiBlockLink;
import com.fensavan.network.ModNetwork;
import com.fensavan.network.OpenMapPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * リンキングワンド。
 * コントローラーを右クリックで記憶し、リンクブロックを右クリックで接続する。
 * Shift+右クリックで接続解除。
 */
public class LinkingWand extends Item {

    /**
     * Keys in the stack's tag: ctrl_pos holds the remembered controller position as one long, and
     * role_idx holds the index into ROLE_LIST for the next link.
     */
    private static final String TAG_CTRL_POS = "ctrl_pos";
    private static final String TAG_ROLE_IDX = "role_idx";

    public LinkingWand(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level    level  = ctx.m_43725_();
        BlockPos pos    = ctx.m_8083_();
        ItemStack stack = ctx.m_43722_();
        Player   player  = ctx.m_43723_();
        // Changes happen only when a player is present and f_46443_ is false; otherwise the method
        // reports SUCCESS without touching the stack or the world.
        if (player == null || level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);

        // ── コントローラーを右クリック → 記憶 ────────────────
        if (be instanceof IMultiBlockController) {
            // Overwrites any earlier stored controller, so the wand remembers one controller at a
            // time; the position is not checked again until MultiBlockNetwork looks it up.
            setStoredControllerPos(stack, pos);
            player.m_213846_(Component.m_237113_("§e[リンクワンド] コントローラーを記憶: " + formatPos(pos)));
            return InteractionResult.CONSUME;
        }

        // ── リンクブロックを右クリック → 接続 ────────────────
        if (be instanceof IMultiBlockLink link) {
            BlockPos ctrlPos = getStoredControllerPos(stack);
            // Without a stored position neither linking nor unlinking can start, so the player is
            // told to click a controller first and the role index stays as it is.
            if (ctrlPos == null) {
                player.m_213846_(Component.m_237113_("§c[リンクワンド] 先にコントローラーを右クリックしてください"));
                return InteractionResult.FAIL;
            }

            if (player.m_6144_()) {
                // Shift = 解除
                if (!link.isConnected()) {
                    player.m_213846_(Component.m_237113_("§c[リンクワンド] このブロックは未接続です"));
                    return InteractionResult.FAIL;
                }
                // Unlinks against the stored controller, not the one the block reports, so it
                // returns false when that controller's block entity is gone or does not list pos.
                boolean ok = MultiBlockNetwork.unlink(level, ctrlPos, pos);
                player.m_213846_(ok
                    ? Component.m_237113_("§a[リンクワンド] 接続を解除しました")
                    : Component.m_237113_("§c[リンクワンド] 解除失敗"));
            } else {
                // 通常 = 接続（選択中のロールで）
                LinkRole role = getCurrentRole(stack);
                // 既接続でも再接続可（ロール変更として）
                if (link.isConnected() && link.getControllerPos().equals(ctrlPos)) {
                    // 同じコントローラーなら再登録でロール更新
                    boolean ok = MultiBlockNetwork.changeRole(level, ctrlPos, pos, role);
                    // The role change goes through the stored controller, and only a successful
                    // change produces a message.
                    if (ok) player.m_213846_(Component.m_237113_("§b[リンクワンド] ロールを変更: " + role.getDisplayName()));
                } else {
                    // Reached for an unconnected block or one tied to another controller; in the
                    // second case link returns false and the failure message is shown.
                    boolean ok = MultiBlockNetwork.link(level, ctrlPos, pos, role);
                    if (ok) {
                        player.m_213846_(Component.m_237113_("§a[リンクワンド] " + role.getDisplayName() + "§aとして接続しました"));
                    } else {
                        player.m_213846_(Component.m_237113_("§c[リンクワンド] 接続失敗（別のコントローラーに既接続の可能性）"));
                    }
                }
                // ロールを次に進める（右クリックを繰り返すと順番に変わる）
                advanceRole(stack);
            }
            // By here any click that was not an unlink has already advanced the role index,
            // whether or not it succeeded, so a failed link with INPUT leaves the wand on OUTPUT.
            return InteractionResult.CONSUME;
        }

        // Other blocks, including those without a controller or link block entity, fall through
        // with PASS.
        return InteractionResult.PASS;
    }

    // ── 空中で右クリック → マップを開く ──────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // クライアント側では何もしない（マップはサーバーからのパケットで開く）
        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);

        BlockPos ctrlPos = getStoredControllerPos(stack);
        // The map opens only if the stored position still holds a controller block entity and the
        // user is a ServerPlayer; the packet carries that controller's getLinkedBlocks() and is
        // sent to this player alone.
        if (ctrlPos != null && level.m_7702_(ctrlPos) instanceof IMultiBlockController ctrl
                && player instanceof ServerPlayer serverPlayer) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new OpenMapPacket(ctrlPos, ctrl.getLinkedBlocks()));
            // m_19090_ is returned only after a packet was sent; every other case ends with
            // m_19098_.
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    // ── ロール選択 ─────────────────────────────────────────────

    private static final List<LinkRole> ROLE_LIST = List.of(
        LinkRole.INPUT,
        LinkRole.OUTPUT,
        LinkRole.FUEL,
        LinkRole.UPGRADE,
        LinkRole.BUFFER
    );

    /**
     * Reads role_idx and wraps it with a modulo over the five roles, so a stored 7 gives 7 % 5 =
     * 2, which is FUEL.
     */
    private LinkRole getCurrentRole(ItemStack stack) {
        int idx = stack.m_41784_().m_128451_(TAG_ROLE_IDX);
        return ROLE_LIST.get(idx % ROLE_LIST.size());
    }

    /**
     * Steps the stored index by one with wrap-around: 4 (BUFFER) becomes (4 + 1) % 5 = 0 (INPUT),
     * so repeated clicks cycle INPUT, OUTPUT, FUEL, UPGRADE, BUFFER.
     */
    private void advanceRole(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        int idx = tag.m_128451_(TAG_ROLE_IDX);
        tag.m_128405_(TAG_ROLE_IDX, (idx + 1) % ROLE_LIST.size());
    }

    // ── コントローラー位置NBT ─────────────────────────────────

    private void setStoredControllerPos(ItemStack stack, BlockPos pos) {
        // Stores the position as the single long from m_121878_, which getStoredControllerPos
        // turns back into a position with BlockPos.m_122022_.
        stack.m_41784_().m_128356_(TAG_CTRL_POS, pos.m_121878_());
    }

    @Nullable
    private BlockPos getStoredControllerPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Null when the stack has no tag or the tag has no ctrl_pos entry; every caller treats
        // null as no controller remembered.
        if (tag == null || !tag.m_128441_(TAG_CTRL_POS)) return null;
        return BlockPos.m_122022_(tag.m_128454_(TAG_CTRL_POS));
    }

    // ── ツールチップ ──────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> lines, TooltipFlag flag) {
        // Both values come from the stack's tag, so the tooltip does not use level at all. The
        // role shown is the one the next normal click on a link block will use.
        BlockPos ctrl = getStoredControllerPos(stack);
        if (ctrl != null) {
            lines.add(Component.m_237113_("§7記憶済みコントローラー: " + formatPos(ctrl)));
        } else {
            lines.add(Component.m_237113_("§7コントローラーを右クリックして記憶"));
        }
        LinkRole role = getCurrentRole(stack);
        lines.add(Component.m_237113_("§7次のロール: " + role.getDisplayName()));
        lines.add(Component.m_237113_("§8Shift+右クリック = 接続解除"));
    }

    private String formatPos(BlockPos pos) {
        // Formats a position as (x, y, z) for chat and tooltip text.
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }
}
