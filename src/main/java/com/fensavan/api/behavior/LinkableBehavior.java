/*
 * Describes what a block linked into a multiblock network offers. It provides storage lookups by
 * level and position for items, energy, fluids and keyed generic resources, a flag for each kind,
 * and link and unlink callbacks. By default only hasItemStorage is true and every getter returns
 * null, so implementers override the getters they advertise. fromForgeCapability gives a ready
 * behavior that reaches a block entity's Forge item handler.
 */
package com.fensavan.api.behavior;

import com.fensavan.api.amount.ResourceKey;
import com.fensavan.api.network.IMultiBlockNetwork;
import com.fensavan.api.storage.IEnergyStorage;
import com.fensavan.api.storage.IFluidStorage;
import com.fensavan.api.storage.IGenericStorage;
import com.fensavan.api.storage.IItemStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public interface LinkableBehavior {
    @Nullable default IItemStorage getItemStorage(Level level, BlockPos pos) { return null; }
    @Nullable default IEnergyStorage getEnergyStorage(Level level, BlockPos pos) { return null; }
    @Nullable default IFluidStorage getFluidStorage(Level level, BlockPos pos) { return null; }

    // ===== 汎用ストレージ =====
    @Nullable default IGenericStorage getGenericStorage(Level level, BlockPos pos, ResourceKey key) { return null; }

    // ===== ライフサイクル =====
    default void onLinked(Level level, BlockPos pos, LinkRole role, IMultiBlockNetwork network) {}
    /**
     * Unlike onLinked, no network is passed here.
     */
    default void onUnlinked(Level level, BlockPos pos, LinkRole role) {}

    // ===== 能力判定 =====
    default boolean hasItemStorage() { return true; }
    default boolean hasEnergyStorage() { return false; }
    default boolean hasFluidStorage() { return false; }
    default boolean hasGenericStorage(ResourceKey key) { return false; }

    // ===== ヘルパー：既存のForge Capability連携 =====
    static LinkableBehavior fromForgeCapability() {
        // Only getItemStorage is overridden, so the other kinds keep their default flags and null
        // getters.
        return new LinkableBehavior() {
            @Override
            @Nullable
            public IItemStorage getItemStorage(Level level, BlockPos pos) {
                // No block entity at pos means no item storage.
                BlockEntity be = level.m_7702_(pos);
                if (be == null) return null;
                LazyOptional<IItemHandler> opt = be.getCapability(ForgeCapabilities.ITEM_HANDLER);
                // orElseThrow runs only after isPresent returned true. Each call looks the
                // capability up again and wraps it in a new adapter.
                return opt.isPresent() ? ForgeItemHandlerAdapter.of(opt.orElseThrow(() -> new IllegalStateException("Capability present but orElseThrow failed"))) : null;
            }
        };
    }
}
