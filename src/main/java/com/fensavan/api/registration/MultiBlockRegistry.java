/*
 * Gives mods static entry points for registering controllers, linkable blocks, structures and port
 * blocks, and for looking them up. Every method forwards to the single RegistryImpl instance, so
 * all callers share one set of maps. Each Block overload only turns the block into its
 * ForgeRegistries.BLOCKS key and calls the ResourceLocation form, so both forms follow the same
 * rules. Duplicates are handled differently by kind: a repeated controller id throws, while
 * linkables and ports replace the earlier entry.
 */
package com.fensavan.api.registration;

import com.fensavan.CapabilitySpec;
import com.fensavan.api.behavior.ControllerBehavior;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.port.IPortType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * FensaVan API — 登録システム
 *
 * <p>このクラスを通じて以下を登録できる（API利用Mod向け）：
 * <ul>
 *   <li>コントローラーブロックの登録</li>
 *   <li>Linkableブロックの登録</li>
 *   <li>マルチブロック構造の登録</li>
 *   <li>ポートブロックの登録</li>
 * </ul>
 */
public final class MultiBlockRegistry {

    /**
     * The private constructor leaves the class as a holder of static methods only.
     */
    private MultiBlockRegistry() {
    }

    // ================================================================
    // コントローラー登録
    // ================================================================

    /**
     * コントローラーブロックを登録する。
     * 同じブロックIDが既に登録されている場合は例外を投げる。
     *
     * @param blockId  登録するブロックのResourceLocation（Mod独自のブロックID）
     * @param behavior 構造変化時のコールバック定義
     */
    public static void registerAsController(ResourceLocation blockId,
            ControllerBehavior behavior) {
        // addController throws IllegalStateException when blockId is already present, so a second
        // registration of one block fails instead of replacing the first.
        RegistryImpl.getInstance().addController(blockId, behavior);
    }

    /**
     * コントローラーブロックを登録する（Forge Block オブジェクト指定）
     */
    public static void registerAsController(Block block,
            ControllerBehavior behavior) {
        // Resolves the block's key at call time and then applies the id-based rule, including the
        // duplicate check.
        registerAsController(ForgeRegistries.BLOCKS.getKey(block), behavior);
    }

    // ================================================================
    // Linkable登録
    // ================================================================

    /**
     * Linkableブロックを登録する。
     *
     * @param blockId  登録するブロックのResourceLocation
     * @param role     このブロックが担う役割
     * @param behavior 接続・切断時のコールバック定義
     */
    public static void registerAsLinkable(ResourceLocation blockId,
            LinkRole role,
            LinkableBehavior behavior) {
        // One block may hold several roles. Each call adds or replaces the behavior for a single
        // blockId and role pair and leaves the block's other roles untouched.
        RegistryImpl.getInstance().addLinkable(blockId, role, behavior);
    }

    /**
     * Linkableブロックを登録する（Forge Block オブジェクト指定）
     */
    public static void registerAsLinkable(Block block,
            LinkRole role,
            LinkableBehavior behavior) {
        registerAsLinkable(ForgeRegistries.BLOCKS.getKey(block), role, behavior);
    }

    // ================================================================
    // 構造登録
    // ================================================================

    /**
     * マルチブロック構造を登録する（CapabilitySpec なし）。
     * 登録された構造はJSONファイルとしても出力される。
     *
     * @param structureId 構造のID（Mod独自のResourceLocation）
     * @param definition  構造定義
     */
    public static void registerStructure(ResourceLocation structureId,
            StructureDefinition definition) {
        // Passing null stores no CapabilitySpec for this call, but a spec stored by an earlier
        // registration of the same id stays.
        registerStructure(structureId, definition, null);
    }

    /**
     * マルチブロック構造を登録する（CapabilitySpec 付き）。
     *
     * @param structureId 構造のID
     * @param definition  構造定義
     * @param spec        外部アクセス制限定義（null 可）
     */
    public static void registerStructure(ResourceLocation structureId,
            StructureDefinition definition,
            CapabilitySpec spec) {
        // Besides storing the definition, addStructure registers the template with MultiBlockAPI,
        // and with MultiBlockValidator when a core block is found. It also writes a JSON file, so
        // this call touches the file system.
        RegistryImpl.getInstance().addStructure(structureId, definition, spec);
    }

    // ================================================================
    // ポート登録
    // ================================================================

    /**
     * ポートブロックを登録する
     */
    public static void registerPort(ResourceLocation blockId,
            IPortType portType) {
        // A later registration for the same blockId replaces the earlier port type without error.
        RegistryImpl.getInstance().addPort(blockId, portType);
    }

    /**
     * ポートブロックを登録する（Forge Block オブジェクト指定）
     */
    public static void registerPort(Block block,
            IPortType portType) { 
        registerPort(ForgeRegistries.BLOCKS.getKey(block), portType);
    }

    // ================================================================
    // 参照
    // ================================================================

    /**
     * 指定したブロックがコントローラーとして登録されているか
     */
    public static boolean isRegisteredController(ResourceLocation blockId) {
        return RegistryImpl.getInstance().isController(blockId);
    }

    /**
     * 指定したブロックがLinkableとして登録されているか
     */
    public static boolean isRegisteredLinkable(ResourceLocation blockId) {
        // True as soon as any role has been registered for the block, whichever role it is.
        return RegistryImpl.getInstance().isLinkable(blockId);
    }

    /**
     * 指定したブロックのControllerBehaviorを取得する（未登録なら null）
     */
    public static ControllerBehavior getControllerBehavior(ResourceLocation blockId) {
        return RegistryImpl.getInstance().getControllerBehavior(blockId);
    }

    /**
     * 指定したブロック・RoleのLinkableBehaviorを取得する（未登録なら null）
     */
    public static LinkableBehavior getLinkableBehavior(ResourceLocation blockId, LinkRole role) {
        // Returns null both when the block has no linkable entry and when it has entries but none
        // for this role.
        return RegistryImpl.getInstance().getLinkableBehavior(blockId, role);
    }

    /**
     * 指定したブロックがポートとして登録されているか
     */
    public static boolean isRegisteredPort(ResourceLocation blockId) { 
        return RegistryImpl.getInstance().isPort(blockId);
    }

    /**
     * 指定したブロックのIPortTypeを取得する（未登録なら null）
     */
    public static IPortType getPortType(ResourceLocation blockId) { 
        // Reads the map filled by registerPort, keyed by block id. This is separate from
        // PortRegistry, which keys types by their own getId().
        return RegistryImpl.getInstance().getPortType(blockId);
    }

}
