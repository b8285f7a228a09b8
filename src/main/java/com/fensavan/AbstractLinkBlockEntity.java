/*
 * Holds a linkable block's 9-slot item inventory, the position of the controller it is tied to and
 * its LinkRole, and writes all three to NBT. A controller drives it through connectToController
 * and disconnectController. Each of these updates the fields, calls m_6596_ and then runs the
 * onConnected or onDisconnected hook that subclasses override. The same ItemStackHandler is
 * returned by getItemHandler, which AbstractMultiBlockController.buildHandlerForRole merges into
 * per-role inventories, and by the ITEM_HANDLER capability. onDestroyed asks the stored controller
 * to drop this block's link.
 */
package com.fensavan;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.compat.IMultiBlockController;
import com.fensavan.api.compat.IMultiBlockLink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * リンクブロックのBlockEntityスーパークラス。
 *
 * <p>アドオンのリンクブロックはこのクラスを継承する。</p>
 *
 * <h3>アドオン実装例（エネルギーリンク）</h3>
 * <pre>{@code
 * public class EnergyLinkBlockEntity extends AbstractLinkBlockEntity {
 *
 *     public EnergyLinkBlockEntity(BlockPos pos, BlockState state) {
 *         super(MyBlockEntities.ENERGY_LINK.get(), pos, state);
 *     }
 *
 *     @Override
 *     protected void onConnected(LinkRole role) {
 *         // このフックで必要な処理を実装する
 *         // 例: LazyOptional のキャッシュを更新 / 表示を更新
 *     }
 *
 *     // エネルギーリンクとして動作させたい場合は、
 *     // Forge Energy やその他のキャパシビリティを別途実装してください。
 * }
 * }</pre>
 *
 * <h3>BlockEntityType の登録（アドオン側）</h3>
 * <pre>{@code
 * BlockEntityType<EnergyLinkBlockEntity> ENERGY_LINK_BE =
 *     BlockEntityType.Builder.of(EnergyLinkBlockEntity::new, MyBlocks.ENERGY_LINK.get())
 *                            .build(null);
 * }</pre>
 *
 * <h3>NBT保存</h3>
 * <p>コントローラー座標・ロール・インベントリ内容をNBTに保存する。
 * NBTキー: {@code "controller_pos"}, {@code "role"}, {@code "inventory"}</p>
 */
public abstract class AbstractLinkBlockEntity extends BlockEntity implements IMultiBlockLink {

    /** デフォルトスロット数（9スロット = 3×3） */
    public static final int DEFAULT_SLOTS = 9;
    /** リンクブロックのインベントリ */
    private final ItemStackHandler itemHandler = new ItemStackHandler(DEFAULT_SLOTS) {
        // Calls the outer instance's m_6596_, so every slot change in the inventory reaches the
        // block entity rather than the anonymous handler subclass.
        protected void onContentsChanged(int slot) {
            AbstractLinkBlockEntity.this.m_6596_();
        }
    };

    /** IItemHandler の LazyOptional (キャパシビリティ公開用) */
    private final LazyOptional<IItemHandler> handlerOpt = LazyOptional.of(() -> itemHandler);

    /** 接続中のコントローラーの座標 */
    @Nullable
    private BlockPos controllerPos;

    /** このブロックのリンクロール */
    private LinkRole role = LinkRole.INPUT;

    protected AbstractLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // =========================================================
    //  IMultiBlockLink 実装
    // =========================================================

    /** {@inheritDoc} */
    @Override
    public void connectToController(BlockPos ctrlPos, LinkRole newRole) {
        // The fields are set before the hook runs, so onConnected overrides already see the new
        // controllerPos and role through getControllerPos and getRole.
        this.controllerPos = ctrlPos;
        this.role          = newRole;
        m_6596_();
        onConnected(newRole);
    }

    /** {@inheritDoc} */
    @Override
    public void disconnectController() {
        // Only controllerPos is cleared; role keeps its last value, so getRole after disconnecting
        // still reports the previous role and it is saved that way.
        this.controllerPos = null;
        m_6596_();
        onDisconnected();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConnected() {
        return this.controllerPos != null;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public BlockPos getControllerPos() {
        return this.controllerPos;
    }

    /** {@inheritDoc} */
    @Override
    public LinkRole getRole() {
        return role;
    }

    /** {@inheritDoc} */
    @Override
    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /** 破壊時に接続中のコントローラーからこのリンクを外す */
    public void onDestroyed(Level level) {
        // There is nothing to notify when unlinked. Otherwise the block entity at the stored
        // position is fetched with m_7702_, and the call is skipped if that entity is not an
        // IMultiBlockController; controllerPos itself is left unchanged here.
        if (controllerPos == null) return;
        BlockEntity be = level.m_7702_(controllerPos);
        if (be instanceof IMultiBlockController ctrl) {
            ctrl.removeLink(f_58858_);
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // インベントリはどの面からも公開する
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // Returned for every side, including a null side, and the same LazyOptional instance
            // is shared by all callers.
            return handlerOpt.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating handlerOpt tells holders of the capability that this inventory is no longer
        // available.
        handlerOpt.invalidate();
    }

    /** コントローラーに接続されたときのフック */
    protected void onConnected(LinkRole role) { /* アドオンで実装 */ }

    /** コントローラーから切断されたときのフック */
    protected void onDisconnected() { /* アドオンで実装 */ }

    // =========================================================
    //  NBT保存
    // =========================================================

    public void m_183515_(CompoundTag tag) {
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        if (controllerPos != null) {
            // The position is stored as one long from m_121878_ and read back with
            // BlockPos.m_122022_; when unlinked the key is omitted, which loading turns back into
            // null.
            tag.m_128356_("controller_pos", controllerPos.m_121878_());
        }
        tag.m_128359_("role", role.getId());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        controllerPos = tag.m_128441_("controller_pos")
                ? BlockPos.m_122022_(tag.m_128454_("controller_pos"))
                : null;
        role = tag.m_128441_("role")
                ? LinkRole.byId(tag.m_128461_("role"))
                : LinkRole.INPUT;
        // Covers both a missing key and an id that LinkRole.byId does not recognise, so role is
        // never null after loading.
        if (role == null) role = LinkRole.INPUT;
    }
}
