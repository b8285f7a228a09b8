/*
 * Runs a multiblock controller: each tick it counts down a grace period, re-checks the structure
 * against a template every 40 game ticks and, while formed, calls the registered
 * ControllerBehavior's tick and processRecipes. checkFormation either tests the saved templateId
 * or picks the first registered template that matches. On a change it fires onFormationChanged, a
 * Forge event and the behavior's onFormed or onBroken. addLink and removeLink keep an ordered map
 * of link positions to roles, and every change rebuilds handlerCache, one combined inventory per
 * role built from the links' item handlers. The single MultiBlockRuntime is passed to every
 * behavior hook so its listeners persist.
 */
package com.fensavan;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.api.MultiBlockEvent;
import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.api.behavior.ControllerBehavior;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.compat.IMultiBlockController;
import com.fensavan.api.compat.IMultiBlockLink;
import com.fensavan.api.registration.MultiBlockRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * マルチブロックコントローラーのBlockEntityスーパークラス。
 *
 * <p>アドオンはこのクラスを継承して独自のコントローラーを作成できる。
 * フォーメーション確認・リンク管理・ティック駆動は {@link IMultiBlockController} の実装として
 * このクラスが行う。</p>
 */
public abstract class AbstractMultiBlockController extends BlockEntity
        implements IMultiBlockController {

    /** このコントローラーが使用するテンプレートのID */
    @Nullable
    private ResourceLocation templateId;

    /** フォーマーション状態 */
    private boolean isFormed = false;

    /**
     * 猶予期間（ティック）の残り時間。
     * {@link #onLoad()} で再構築後にリセットする。
     */
    private int graceTicksRemaining = 0;

    /** フォーメーション再評価の猶予期間（ティック = 5秒 = 100） */
    private static final int GRACE_PERIOD_TICKS = 100;

    /** リンクラーの状態: BlockPos -> LinkRole */
    private final LinkedHashMap<BlockPos, LinkRole> linkedBlocks = new LinkedHashMap<>();

    /** クラフト処理の残りティック数 */
    private int processingTicks = 0;

    /** クラフト処理の総ティック数 */
    private int maxProcessingTicks = 0;

    /** ロール別合成ItemHandlerのキャッシュ */
    private final Map<LinkRole, LazyOptional<IItemHandler>> handlerCache = new HashMap<>();

    /** ビヘイビアーのキャッシュ */
    @Nullable
    private ControllerBehavior cachedBehavior;

    /** ランタイム（変更リスナーを保持するため、コントローラーごとに1つ） */
    private final MultiBlockRuntime runtime = new MultiBlockRuntime(this);

    // =========================================================
    //  コンストラクタ
    // =========================================================

    protected AbstractMultiBlockController(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // =========================================================
    //  ライフサイクル
    // =========================================================

    /**
     * コントローラーがワールドにロードされた際に呼ばれる。
     * インベントリハンドラを再構築し、猶予期間をリセットする。
     */
    @Override
    public void onLoad() {
        super.onLoad();
        // If m_142466_ ran while f_58857_ was still null, its rebuild left handlerCache empty, so
        // the rebuild below is what fills it with real link handlers; when f_58857_ is null or
        // f_46443_ is set, neither the rebuild nor the grace period happens.
        if (f_58857_ == null || f_58857_.f_46443_) return;

        // リンクラーのインベントリハンドラを再構築（チャンク再ロード対応）
        rebuildInventoryHandlers();

        // 猶予期間付きでフォーメーションを再評価する
        graceTicksRemaining = GRACE_PERIOD_TICKS;
    }

    /**
     * 毎ゲームティック呼ばれる（サーバー側のみ処理）。
     * フォーメーション確認とクラフト処理の進捗管理を行う。
     */
    public void tick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        // 猶予期間カウントダウン
        if (graceTicksRemaining > 0) {
            // The decrement comes before the formation check in the same tick, so after onLoad
            // sets 100 the protection lasts 99 ticks; two or three of the every-40-tick checks
            // fall inside that window, depending on the game time at load.
            graceTicksRemaining--;
        }

        // フォーメーション確認: 40ティックごと（2秒ごと）
        if (f_58857_.m_46467_() % 40L == 0L) {
            // Only ticks where m_46467_() is a multiple of 40 run a check, e.g. 80 or 120, so a
            // structure change can go unnoticed for up to 39 ticks, and all controllers in one
            // level check on the same ticks.
            checkFormation();
        }

        // フォーマーション未完成のときはクラフト処理しない
        if (!isFormed) return;

        // ビヘイビアーのティック処理
        ControllerBehavior behavior = getBehavior();
        // The behavior tick and processRecipes run every tick while isFormed is set, including
        // grace ticks in which a just-broken structure is still treated as formed; a null behavior
        // skips only this step.
        if (behavior != null) {
            behavior.tick(f_58857_, f_58858_, getRuntime());
        }

        // クラフト処理の進捗更新（アドオンが processRecipes() で実装）
        processRecipes();
    }

    // =========================================================
    //  フォーメーション確認
    // =========================================================

    /**
     * 現在のワールド状態でテンプレート整合をチェックし、変化があれば更新する。
     * 猶予期間中は検知されてもフォーメーション解除しない。
     */
    private void checkFormation() {
        // コントローラー自身のチャンクが未ロードなら何もしない
        if (!f_58857_.m_46749_(f_58858_)) return;

        boolean newFormed = false;
        if (templateId == null) {
            // templateIdが未設定の場合はオートディテクション
            // (ビヘイビアーが有効な構造IDを挙げていれば、その中からのみ選ぶ)
            ControllerBehavior detectBehavior = getBehavior();
            // An empty set, or no behavior at all, makes every registered ID a candidate;
            // otherwise only the listed IDs are tried.
            Set<ResourceLocation> validIds = detectBehavior != null ? detectBehavior.getValidStructureIds() : Set.of();
            for (var id : MultiBlockAPI.getInstance().getRegisteredIds()) {
                if (!validIds.isEmpty() && !validIds.contains(id)) continue;
                Optional<MultiBlockTemplate> tmpl = MultiBlockAPI.getInstance().getTemplate(id);
                // A template with any unloaded block chunk is skipped rather than ending the
                // check, so detection may pick a later template in getRegisteredIds order while an
                // earlier one's chunks are unloaded.
                if (tmpl.isPresent() && areAllRequiredChunksLoaded(tmpl.get())) {
                    if (tmpl.get().isFormed(f_58857_, f_58858_)) {
                        // The first match is fixed into templateId, so later checks take the else
                        // branch and never auto-detect again, even after the structure breaks.
                        templateId = id;
                        newFormed = true;
                        break;
                    }
                }
            }
        } else {
            Optional<MultiBlockTemplate> tmpl = MultiBlockAPI.getInstance().getTemplate(templateId);
            if (tmpl.isPresent()) {
                // With a fixed template, one unloaded chunk ends the check without touching
                // isFormed, so a structure across a chunk border keeps its last state until all
                // its chunks are loaded.
                if (!areAllRequiredChunksLoaded(tmpl.get())) {
                    return;
                }
                // A templateId that is no longer registered leaves newFormed false, which counts
                // as broken.
                newFormed = tmpl.get().isFormed(f_58857_, f_58858_);
            }
        }

        // 猶予期間中はフォーメーション解除をスキップ
        // (インベントリ操作やチャンク再ロード中の一時的な誤解除を防ぐ)
        if (!newFormed && isFormed && graceTicksRemaining > 0) return;


        // Only a transition acts. isFormed is set and m_6596_ called first, then the
        // onFormationChanged hook, then the Formed or Destroyed event, and last the behavior's
        // onFormed or onBroken, so every step already sees the new value. templateId is kept on
        // breaking, so the Destroyed event and later checks use the same template.
        if (newFormed != isFormed) {
            isFormed = newFormed;
            // BlockEntityの状態を永続化
            m_6596_();
            onFormationChanged(newFormed);
            MinecraftForge.EVENT_BUS.post(newFormed
                    ? new MultiBlockEvent.Formed(f_58857_, f_58858_, templateId)
                    : new MultiBlockEvent.Destroyed(f_58857_, f_58858_, templateId));

            ControllerBehavior behavior = getBehavior();
            if (behavior != null) {
                MultiBlockRuntime runtime = getRuntime();
                if (newFormed) {
                    behavior.onFormed(f_58857_, f_58858_, runtime);
                } else {
                    behavior.onBroken(f_58857_, f_58858_, runtime);
                }
            }
        }
    }

    /**
     * テンプレートが要求する全ブロック位置のチャンクがロード済みかどうかをチェックする。
     *
     * @param template テンプレート
     * @return 必要なチャンクがすべてロード済みなら true
     */
    private boolean areAllRequiredChunksLoaded(MultiBlockTemplate template) {
        // Each template key is combined with f_58858_ through m_121955_, and the result must pass
        // m_46749_; the first failing position returns false, and a template with no blocks
        // returns true.
        for (BlockPos relPos : template.getBlocks().keySet()) {
            BlockPos absPos = f_58858_.m_121955_(relPos);
            if (!f_58857_.m_46749_(absPos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * フォーメーション状態が切り替わったときに呼ばれるフック。
     * アドオンでクラフト処理の初期化やリセットを実装する。
     *
     * @param formed 完成したら true、崩れたら false
     */
    protected void onFormationChanged(boolean formed) { /* アドオンで実装 */ }

    // =========================================================
    //  ビヘイビアーアクセス
    // =========================================================

    /** このブロックのIDからbehaviorを解決する（結果はキャッシュする） */
    @Nullable
    private ControllerBehavior getBehavior() {
        // Only a non-null result is cached, so a block with no registered behavior repeats the
        // registry lookup on every call; the key comes from this entity's own m_58900_() block.
        if (cachedBehavior != null) return cachedBehavior;
        if (f_58857_ == null) return null;
        var blockId = ForgeRegistries.BLOCKS.getKey(
                m_58900_().m_60734_());
        if (blockId == null) return null;
        cachedBehavior = MultiBlockRegistry.getControllerBehavior(blockId);
        return cachedBehavior;
    }

    /** ランタイムを返す（リスナーを失わないよう常に同じもの） */
    private MultiBlockRuntime getRuntime() {
        return runtime;
    }

    /** リンク先ブロックのIDとロールから LinkableBehavior を解決する（未登録なら null） */
    @Nullable
    private LinkableBehavior getLinkableBehavior(BlockPos linkPos, LinkRole role) {
        // Reads whatever block is currently at linkPos, so the chosen LinkableBehavior depends on
        // that block and the role passed in, not on what stood there when the link was made.
        if (f_58857_ == null) return null;
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(f_58857_.m_8055_(linkPos).m_60734_());
        return blockId == null ? null : MultiBlockRegistry.getLinkableBehavior(blockId, role);
    }

    /**
     * クラフト処理を更新する。
     * **アドオンでオーバーライドして処理ロジックを実装する。**
     */
    protected void processRecipes() { /* アドオンで実装 */ }

    // =========================================================
    //  IMultiBlockController 実装
    // =========================================================

    /** {@inheritDoc} */
    @Override
    public void addLink(BlockPos linkPos, LinkRole role) {
        // Re-adding an existing position replaces its role but keeps its place in the
        // LinkedHashMap order, which also fixes its slot order in the combined inventories.
        linkedBlocks.put(linkPos, role);
        // The rebuild comes before the hooks, so behaviors and runtime listeners that query
        // getInventoryForRole already see the new link's slots.
        rebuildInventoryHandlers();
        m_6596_();
        // The controller behavior is told only while formed, whereas the link block's own
        // LinkableBehavior and the runtime listeners are told in every case.
        if (isFormed) {
            ControllerBehavior behavior = getBehavior();
            if (behavior != null) {
                behavior.onLinked(f_58857_, f_58858_, linkPos, role, getRuntime());
            }
        }
        LinkableBehavior linkable = getLinkableBehavior(linkPos, role);
        if (linkable != null) {
            linkable.onLinked(f_58857_, linkPos, role, getRuntime());
        }
        getRuntime().notifyChange(linkPos, role);
    }

    /** {@inheritDoc} */
    @Override
    public void removeLink(BlockPos linkPos) {
        // The role is read before removal, and the controller behavior's onUnlinked runs while the
        // link is still in linkedBlocks; the LinkableBehavior and runtime hear about it only after
        // removal.
        LinkRole removedRole = linkedBlocks.get(linkPos);

        if (isFormed && removedRole != null) {
            ControllerBehavior behavior = getBehavior();
            if (behavior != null) {
                behavior.onUnlinked(f_58857_, f_58858_, linkPos, removedRole, getRuntime());
            }
        }

        linkedBlocks.remove(linkPos);
        rebuildInventoryHandlers();
        m_6596_();
        // An unknown position still rebuilds handlers and calls m_6596_, but it skips every hook
        // and notifyChange, since there is no role to pass.
        if (removedRole != null) {
            LinkableBehavior linkable = getLinkableBehavior(linkPos, removedRole);
            if (linkable != null) {
                linkable.onUnlinked(f_58857_, linkPos, removedRole);
            }
            getRuntime().notifyChange(linkPos, removedRole);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasLink(BlockPos pos) {
        return linkedBlocks.containsKey(pos);
    }

    /** {@inheritDoc} */
    @Override
    public Map<BlockPos, LinkRole> getLinkedBlocks() {
        // The unmodifiable wrapper is a live view, so callers see later addLink and removeLink
        // changes but cannot change the map themselves.
        return Collections.unmodifiableMap(linkedBlocks);
    }

    // =========================================================
    //  ItemHandler 集約
    // =========================================================

    /**
     * リンクラーのItemHandlerをロール別に合成し、キャッシュを構築する。
     */
    private void rebuildInventoryHandlers() {
        // Old LazyOptionals are invalidated before the map is cleared, so anything holding an
        // earlier combined inventory is told it is gone. With f_58857_ null the cache stays empty,
        // and getInventoryForRole fills it lazily later.
        handlerCache.values().forEach(LazyOptional::invalidate);
        handlerCache.clear();
        if (f_58857_ == null) return;

        for (LinkRole role : LinkRole.getAllRoles()) {
            handlerCache.put(role, buildHandlerForRole(role));
        }
    }

    private LazyOptional<IItemHandler> buildHandlerForRole(LinkRole role) {
        if (f_58857_ == null) return LazyOptional.empty();

        List<IItemHandlerModifiable> handlers = new ArrayList<>();
        // Links are visited in insertion order, so the combined slots follow it: two INPUT links
        // with 9 slots each give 18 slots, with 0 to 8 coming from the first link added. A link
        // whose block entity is missing, is not an IMultiBlockLink, or has a handler that is not
        // modifiable is silently left out.
        for (Map.Entry<BlockPos, LinkRole> entry : linkedBlocks.entrySet()) {
            if (!entry.getValue().equals(role)) continue;

            BlockEntity be = f_58857_.m_7702_(entry.getKey());
            if (be instanceof IMultiBlockLink link) {
                IItemHandler h = link.getItemHandler();
                if (h instanceof IItemHandlerModifiable mod) {
                    handlers.add(mod);
                }
            }
        }

        // When the role has no usable handler the result is an empty LazyOptional, so the
        // capability reports the role as absent.
        if (handlers.isEmpty()) return LazyOptional.empty();
        IItemHandlerModifiable[] arr = handlers.toArray(new IItemHandlerModifiable[0]);
        return LazyOptional.of(() -> new CombinedInvWrapper(arr));
    }

    /**
     * 特定のロールに接続されたすべてのバスを含む合成インベントリを取得する。
     */
    public IItemHandler getInventoryForRole(LinkRole role) {
        // computeIfAbsent builds a missing entry on demand and stores it. This includes an empty
        // one built while f_58857_ was null, which stays until the next rebuild. An empty result
        // becomes a zero-slot wrapper, so callers never receive null.
        return handlerCache.computeIfAbsent(role, this::buildHandlerForRole)
                .orElse(new CombinedInvWrapper(new IItemHandlerModifiable[0]));
    }

    /** INPUT ロールのItemHandlerを取得する */
    public IItemHandler getInputInventory() {
        return getInventoryForRole(LinkRole.INPUT);
    }

    /** OUTPUT ロールのItemHandlerを取得する */
    public IItemHandler getOutputInventory() {
        return getInventoryForRole(LinkRole.OUTPUT);
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap,
            @Nullable Direction side) {
        // Every side, and a null side, gets the INPUT combination; OUTPUT and the other roles are
        // reachable only through getInventoryForRole.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // 外部からコントローラーにアクセスされた場合のフォールバック（入力ロール）
            return handlerCache.computeIfAbsent(LinkRole.INPUT, this::buildHandlerForRole).cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The cache is emptied as well, so a later query rebuilds through computeIfAbsent instead
        // of returning an invalidated optional.
        handlerCache.values().forEach(LazyOptional::invalidate);
        handlerCache.clear();
    }

    // =========================================================
    //  NBT保存
    // =========================================================

    public void m_183515_(CompoundTag tag) {
        // A null templateId is not written, so reloading leaves it null and auto-detection runs
        // again. Links are written in map order as a packed position long plus the role id, which
        // keeps slot order across a reload.
        if (templateId != null) tag.m_128359_("template_id", templateId.toString());
        tag.m_128379_("is_formed", isFormed);
        tag.m_128405_("processing_ticks", processingTicks);
        tag.m_128405_("max_processing_ticks", maxProcessingTicks);

        // リンクラー状態を ListTag として保存
        ListTag linkList = new ListTag();
        for (Map.Entry<BlockPos, LinkRole> entry : linkedBlocks.entrySet()) {
            CompoundTag lt = new CompoundTag();
            lt.m_128356_("pos", entry.getKey().m_121878_());
            lt.m_128359_("role", entry.getValue().getId());
            linkList.add(lt);
        }
        tag.m_128365_("links", linkList);

        // inventory は各 AbstractLinkBlockEntity が自分で保存する
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        templateId = tag.m_128441_("template_id")
                ? new ResourceLocation(tag.m_128461_("template_id"))
                : null;
        // is_formed is restored as saved, without a structure check; onLoad's grace period then
        // keeps the first checks after loading from clearing it.
        isFormed = tag.m_128471_("is_formed");
        processingTicks = tag.m_128451_("processing_ticks");
        maxProcessingTicks = tag.m_128451_("max_processing_ticks");

        // リンクラー状態を復元（10 = CompoundTag）
        linkedBlocks.clear();
        ListTag linkList = tag.m_128437_("links", 10);
        for (int i = 0; i < linkList.size(); i++) {
            CompoundTag lt = linkList.m_128728_(i);
            LinkRole role = LinkRole.byId(lt.m_128461_("role"));
            // An unrecognised role id falls back to INPUT, as AbstractLinkBlockEntity does for its
            // own role.
            if (role == null) role = LinkRole.INPUT;
            linkedBlocks.put(BlockPos.m_122022_(lt.m_128454_("pos")), role);
        }
        rebuildInventoryHandlers();
    }

    // =========================================================
    //  アクセサ
    // =========================================================

    /** フォーメーション状態を返す */
    public boolean isFormed() {return isFormed;}

    /** クラフト処理の残りティック数を返す */
    public int getProcessingTicks() {return processingTicks;}

    /** クラフト処理の総ティック数を返す */
    public int getMaxProcessingTicks() {return maxProcessingTicks;}

    /** テンプレートIDを返す */
    @Nullable
    public ResourceLocation getTemplateId() {return templateId;}

    /** テンプレートIDを設定する */
    public void setTemplateId(ResourceLocation id) {
        // The new ID is used from the next formation check on; isFormed is not reset here, so a
        // transition happens only if the new template's result differs.
        this.templateId = id;
        m_6596_();
    }
}
