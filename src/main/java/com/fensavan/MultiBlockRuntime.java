/*
 * Presents a formed multiblock as one network by reading the controller's map from linked block
 * positions to LinkRole. Item storage for a role comes from the controller's inventory wrapped in
 * an adapter. Energy, fluid and generic storage are gathered block by block through
 * MultiBlockRegistry behaviours and merged into combined wrappers that fill or drain their members
 * in order. processTransfer draws inputs from the INPUT role and pushes outputs into the OUTPUT
 * role, undoing its own moves when either side falls short, and canProcess runs the same checks in
 * simulation. Nothing is cached: each query rebuilds its view from the controller.
 */
package com.fensavan;

import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.amount.ResourceKey;
import com.fensavan.api.behavior.ForgeItemHandlerAdapter;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.network.IMultiBlockNetwork;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.api.storage.IEnergyStorage;
import com.fensavan.api.storage.IFluidStorage;
import com.fensavan.api.storage.IGenericStorage;
import com.fensavan.api.storage.IItemStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * マルチブロックの統合ランタイム
 * 
 * <p>内部的にはLinkRoleに基づいて物理的に分類されています。
 */
public final class MultiBlockRuntime implements IMultiBlockNetwork {
    
    /**
     * Source of every answer; the runtime keeps no copy of links or inventories.
     */
    private final AbstractMultiBlockController controller;
    /**
     * Called in registration order by notifyChange; adding a listener from inside onChanged would
     * make that loop fail with ConcurrentModificationException.
     */
    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    
    public MultiBlockRuntime(AbstractMultiBlockController controller) {
        this.controller = controller;
    }
    
    @Override
    public BlockPos getControllerPos() {
        return controller.m_58899_();
    }
    
    @Override
    public ResourceLocation getStructureId() {
        return controller.getTemplateId();
    }
    
    @Override
    public boolean isFormed() {
        return controller.isFormed();
    }
    
    @Override
    public Level getLevel() {
        return controller.m_58904_();
    }
    
    @Override
    public List<BlockPos> getComponentPositions(LinkRole role) {
        // Filters the live link map by role into a new list in the map's iteration order; the list
        // is empty when no block has the role.
        return controller.getLinkedBlocks().entrySet().stream()
            .filter(e -> e.getValue().equals(role))
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }
    
    @Override
    public IItemStorage getItemStorage(LinkRole role) {
        // Whatever handler the controller returns for the role, with no null check, is passed
        // straight to the adapter.
        IItemHandler forgeHandler = controller.getInventoryForRole(role);
        return ForgeItemHandlerAdapter.of(forgeHandler);
    }
    
    /**
     * 全ての役割を横断的に含む統合アイテムストレージを返す
     */
    @Override
    public IItemStorage getAllItemStorage() {
        // A fresh view on each call, and it asks for each role's storage anew on every operation,
        // so it follows later link changes.
        return new CombinedItemStorage();
    }
    
    @Override
    public IEnergyStorage getEnergyStorage(LinkRole role) {
        // Each block of the role is asked for its behaviour under that same role; null rather than
        // an empty wrapper is returned when no block supplies storage, so callers must check for
        // it.
        List<IEnergyStorage> storages = collectStorages(role, (blockId, pos) -> {
            LinkableBehavior behavior = MultiBlockRegistry.getLinkableBehavior(blockId, role);
            return behavior != null ? behavior.getEnergyStorage(controller.m_58904_(), pos) : null;
        });
        return storages.isEmpty() ? null : new CombinedEnergyStorage(storages);
    }
    
    @Override
    public IFluidStorage getFluidStorage(LinkRole role) {
        List<IFluidStorage> storages = collectStorages(role, (blockId, pos) -> {
            LinkableBehavior behavior = MultiBlockRegistry.getLinkableBehavior(blockId, role);
            return behavior != null ? behavior.getFluidStorage(controller.m_58904_(), pos) : null;
        });
        return storages.isEmpty() ? null : new CombinedFluidStorage(storages);
    }
    
    @Override
    public Optional<IGenericStorage> getGenericStorage(LinkRole role, ResourceKey key) {
        List<IGenericStorage> storages = collectStorages(role, (blockId, pos) -> {
            LinkableBehavior behavior = MultiBlockRegistry.getLinkableBehavior(blockId, role);
            return behavior != null ? behavior.getGenericStorage(controller.m_58904_(), pos, key) : null;
        });
        // Unlike energy and fluid, absence here is an empty Optional; the wrapper is built only
        // from a non-empty list, which CombinedGenericStorage depends on.
        return storages.isEmpty() ? Optional.empty() : 
            Optional.of(new CombinedGenericStorage(storages));
    }
    
    private <T> List<T> collectStorages(LinkRole role, StorageExtractor<T> extractor) {
        Level level = controller.m_58904_();
        // Without a level no block entity can be looked up, so the role yields no storages.
        if (level == null) return List.of();
        
        List<T> result = new ArrayList<>();
        for (Map.Entry<BlockPos, LinkRole> entry : controller.getLinkedBlocks().entrySet()) {
            if (!entry.getValue().equals(role)) continue;
            
            BlockPos pos = entry.getKey();
            BlockEntity be = level.m_7702_(pos);
            // Linked positions with no block entity, or whose block has no registry id, are
            // skipped without error.
            if (be == null) continue;
            
            // The behaviour lookup is keyed by the registry id of the block, reached through the
            // block entity at that position.
            ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(be.m_58900_().m_60734_());
            if (blockId == null) continue;
            
            // Blocks that offer no storage of this kind give null and are dropped, so combined
            // wrappers hold only real members.
            T storage = extractor.extract(blockId, pos);
            if (storage != null) {
                result.add(storage);
            }
        }
        return result;
    }
    
    @Override
    public boolean processTransfer(List<IBigItemStack> inputs, List<IBigItemStack> outputs) {
        // inputs → 内部資源 → outputs というように物資変換
        IItemStorage inputStorage = getItemStorage(LinkRole.INPUT);
        IItemStorage outputStorage = getItemStorage(LinkRole.OUTPUT);
        
        // inputsを消費しようとする
        Map<IBigItemStack, Amount> extracted = new LinkedHashMap<>();
        for (IBigItemStack input : inputs) {
            Amount got = inputStorage.extract(input.getItem(), input.getCount(), false).getCount();
            if (got.compareTo(input.getCount()) < 0) {
                // 足りない → 一部取り出した分も含めてロールバック
                extracted.merge(input, got, Amount::add);
                rollbackExtract(inputStorage, extracted);
                return false;
            }
            extracted.merge(input, got, Amount::add);
        }
        
        // outputsを出力しようとする
        for (int i = 0; i < outputs.size(); i++) {
            IBigItemStack output = outputs.get(i);
            Amount inserted = outputStorage.insert(output, false);
            if (inserted.compareTo(output.getCount()) < 0) {
                // 入りきらない → 一部入った分も含めてロールバック
                rollbackExtract(inputStorage, extracted);
                rollbackInsert(outputStorage, outputs.subList(0, i));
                outputStorage.extract(output.getItem(), inserted, false);
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public boolean canProcess(List<IBigItemStack> inputs, List<IBigItemStack> outputs) {
        // Simulation only, so nothing moves; each entry is checked alone against the unchanged
        // storages, so two inputs of the same item are each compared with the full stock, not with
        // their sum.
        IItemStorage inputStorage = getItemStorage(LinkRole.INPUT);
        IItemStorage outputStorage = getItemStorage(LinkRole.OUTPUT);
        
        for (IBigItemStack input : inputs) {
            Amount got = inputStorage.extract(input.getItem(), input.getCount(), true).getCount();
            if (got.compareTo(input.getCount()) < 0) return false;
        }
        
        for (IBigItemStack output : outputs) {
            Amount inserted = outputStorage.insert(output, true);
            if (inserted.compareTo(output.getCount()) < 0) return false;
        }
        
        return true;
    }
    
    @Override
    public Amount consumeEnergy(Amount amount, boolean simulate) {
        // 統合アイテムストレージと同じロール順で、リンク先のエネルギーストレージから取り出す
        Amount remaining = amount;
        // Roles are drained in getAllRoles order until the request is met; asking 100 when the
        // first role gives 60 and the next 40 stops there and returns 100. Roles with no energy
        // storage are skipped.
        for (LinkRole role : LinkRole.getAllRoles()) {
            if (!remaining.isPositive()) break;
            IEnergyStorage storage = getEnergyStorage(role);
            if (storage != null) {
                remaining = remaining.subtract(storage.extract(remaining, simulate));
            }
        }
        // Returns the amount actually taken, not what is left over.
        return amount.subtract(remaining);
    }
    
    @Override
    public void addChangeListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }
    
    // internal use
    void notifyChange(BlockPos changedPos, LinkRole role) {
        for (NetworkChangeListener l : listeners) {
            l.onChanged(this, changedPos, role);
        }
    }
    
    /**
     * Each reinsert uses the amount actually extracted, not the requested count, and is done for
     * real.
     */
    private void rollbackExtract(IItemStorage storage, Map<IBigItemStack, Amount> extracted) {
        for (Map.Entry<IBigItemStack, Amount> e : extracted.entrySet()) {
            IBigItemStack stack = IBigItemStack.of(e.getKey().getItem(), e.getValue());
            storage.insert(stack, false);
        }
    }
    
    private void rollbackInsert(IItemStorage storage, List<IBigItemStack> inserted) {
        for (IBigItemStack stack : inserted) {
            // Removes each earlier output's full count, since each of those went in completely
            // before the failing one.
            storage.extract(stack.getItem(), stack.getCount(), false);
        }
    }
    
    @FunctionalInterface
    private interface StorageExtractor<T> {
        T extract(ResourceLocation blockId, BlockPos pos);
    }
    
    // ========== Combined Storages ==========
    
    /**
     * 全ての役割を横断的に統合したアイテムストレージ
     * ロール別に異なる実装を持っているが、外から見ると単一の空間
     */
    private class CombinedItemStorage implements IItemStorage {
        @Override
        public Amount insert(IBigItemStack stack, boolean simulate) {
            Amount remaining = stack.getCount();
            Amount totalInserted = Amount.ZERO;
            
            // 全ロールに対して順番にinsert
            for (LinkRole role : LinkRole.getAllRoles()) {
                // Stops once the stack is placed, and each role is offered only what earlier roles
                // left: 64 items with 40 taken by the first role leaves 24 for the next.
                if (!remaining.isPositive()) break;
                
                IItemStorage storage = getItemStorage(role);
                IBigItemStack portion = IBigItemStack.of(stack.getItem(), remaining);
                Amount inserted = storage.insert(portion, simulate);
                
                totalInserted = totalInserted.add(inserted);
                remaining = remaining.subtract(inserted);
            }
            
            return totalInserted;
        }
        
        @Override
        public IBigItemStack extract(Item item, Amount maxAmount, boolean simulate) {
            Amount remaining = maxAmount;
            Amount totalExtracted = Amount.ZERO;
            
            // 全ロールから順番にextract
            for (LinkRole role : LinkRole.getAllRoles()) {
                if (!remaining.isPositive()) break;
                
                IItemStorage storage = getItemStorage(role);
                IBigItemStack got = storage.extract(item, remaining, simulate);
                
                totalExtracted = totalExtracted.add(got.getCount());
                remaining = remaining.subtract(got.getCount());
            }
            
            // Both branches give a stack of the requested item, so callers get the item even when
            // nothing came out.
            if (totalExtracted.isZero()) {
                return IBigItemStack.of(item, Amount.ZERO);
            }
            
            return IBigItemStack.of(item, totalExtracted);
        }
        
        @Override
        public Amount getCount(Item item) {
            Amount total = Amount.ZERO;
            for (LinkRole role : LinkRole.getAllRoles()) {
                total = total.add(getItemStorage(role).getCount(item));
            }
            return total;
        }
        
        @Override
        public Amount getCapacity() {
            Amount total = Amount.ZERO;
            for (LinkRole role : LinkRole.getAllRoles()) {
                total = total.add(getItemStorage(role).getCapacity());
            }
            return total;
        }
        
        @Override
        public List<IBigItemStack> getContents() {
            List<IBigItemStack> result = new ArrayList<>();
            // Lists are joined without merging, so an item held in two roles appears twice.
            for (LinkRole role : LinkRole.getAllRoles()) {
                result.addAll(getItemStorage(role).getContents());
            }
            return result;
        }
    }
    
    /**
     * Fills and drains members in list order, which follows the link map; each member is still
     * called with whatever remains, even zero, and the result is the requested amount minus the
     * leftover.
     */
    private static class CombinedEnergyStorage implements IEnergyStorage {
        private final List<IEnergyStorage> storages;
        CombinedEnergyStorage(List<IEnergyStorage> storages) { this.storages = storages; }
        
        @Override
        public Amount insert(Amount amount, boolean simulate) {
            Amount remaining = amount;
            for (IEnergyStorage s : storages) {
                remaining = remaining.subtract(s.insert(remaining, simulate));
            }
            return amount.subtract(remaining);
        }
        
        @Override
        public Amount extract(Amount amount, boolean simulate) {
            Amount remaining = amount;
            for (IEnergyStorage s : storages) {
                remaining = remaining.subtract(s.extract(remaining, simulate));
            }
            return amount.subtract(remaining);
        }
        
        @Override
        public Amount getStored() {
            Amount total = Amount.ZERO;
            for (IEnergyStorage s : storages) total = total.add(s.getStored());
            return total;
        }
        
        @Override
        public Amount getCapacity() {
            Amount total = Amount.ZERO;
            for (IEnergyStorage s : storages) total = total.add(s.getCapacity());
            return total;
        }
        
        @Override
        public boolean isEmpty() { return getStored().isZero(); }
        
        /**
         * Full when the stored total reaches or exceeds the summed capacity.
         */
        @Override
        public boolean isFull() { return getStored().compareTo(getCapacity()) >= 0; }
        
        @Override
        public Amount getFree() { return getCapacity().subtract(getStored()); }
    }
    
    private static class CombinedFluidStorage implements IFluidStorage {
        private final List<IFluidStorage> storages;
        CombinedFluidStorage(List<IFluidStorage> storages) { this.storages = storages; }
        
        @Override
        public Amount insertFluid(FluidStack fluid, Amount amount, boolean simulate) {
            Amount remaining = amount;
            for (IFluidStorage s : storages) {
                remaining = remaining.subtract(s.insertFluid(fluid, remaining, simulate));
            }
            return amount.subtract(remaining);
        }
        
        @Override
        public FluidStack extractFluid(FluidStack filter, Amount maxAmount, boolean simulate) {
            Amount remaining = maxAmount;
            // Builds a stack that copies the fluid of the latest non-empty result and sums the
            // amounts; 300 and then 200 from two tanks gives 500. If members returned different
            // fluids, the type follows the last one.
            FluidStack total = FluidStack.EMPTY;
            for (IFluidStorage s : storages) {
                FluidStack got = s.extractFluid(filter, remaining, simulate);
                if (!got.isEmpty()) {
                    total = new FluidStack(got, total.getAmount() + got.getAmount());
                    remaining = remaining.subtract(Amount.of(got.getAmount()));
                }
            }
            return total;
        }
        
        @Override
        public Amount getFluidAmount(FluidStack filter) {
            Amount total = Amount.ZERO;
            for (IFluidStorage s : storages) total = total.add(s.getFluidAmount(filter));
            return total;
        }
        
        @Override
        public Amount getCapacity() {
            Amount total = Amount.ZERO;
            for (IFluidStorage s : storages) total = total.add(s.getCapacity());
            return total;
        }
        
        @Override
        public List<FluidStack> getContents() {
            List<FluidStack> result = new ArrayList<>();
            for (IFluidStorage s : storages) result.addAll(s.getContents());
            return result;
        }
    }
    
    private static class CombinedGenericStorage implements IGenericStorage {
        private final List<IGenericStorage> storages;
        CombinedGenericStorage(List<IGenericStorage> storages) { this.storages = storages; }
        
        /**
         * Takes the key from the first member; the list is never empty because getGenericStorage
         * builds this only from a non-empty list, and every member was fetched with the same key.
         */
        @Override
        public ResourceKey getResourceKey() { return storages.get(0).getResourceKey(); }
        
        @Override
        public Amount insert(Amount amount, boolean simulate) {
            Amount remaining = amount;
            for (IGenericStorage s : storages) remaining = remaining.subtract(s.insert(remaining, simulate));
            return amount.subtract(remaining);
        }
        
        @Override
        public Amount extract(Amount amount, boolean simulate) {
            Amount remaining = amount;
            for (IGenericStorage s : storages) remaining = remaining.subtract(s.extract(remaining, simulate));
            return amount.subtract(remaining);
        }
        
        @Override
        public Amount getStored() {
            Amount total = Amount.ZERO;
            for (IGenericStorage s : storages) total = total.add(s.getStored());
            return total;
        }
        
        @Override
        public Amount getCapacity() {
            Amount total = Amount.ZERO;
            for (IGenericStorage s : storages) total = total.add(s.getCapacity());
            return total;
        }
    }
}
