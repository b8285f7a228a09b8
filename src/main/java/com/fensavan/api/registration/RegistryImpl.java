/*
 * Holds the maps behind MultiBlockRegistry in one eagerly created singleton: controller, linkable,
 * port, structure and CapabilitySpec entries, each keyed by ResourceLocation. Registration methods
 * write these maps directly. addStructure also pushes the template to MultiBlockAPI and
 * MultiBlockValidator and writes a JSON description through exportStructureToFile. Lookups return
 * null for unknown ids, except getAllRolesFor, which returns an empty map.
 */
package com.fensavan.api.registration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.fensavan.CapabilitySpec;
import com.fensavan.DataObfuscator;
import com.fensavan.MultiBlockCompiler;
import com.fensavan.FensaVan;
import com.fensavan.MultiBlockValidator;
import com.fensavan.api.MultiBlockAPI;
import com.fensavan.api.behavior.ControllerBehavior;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.port.IPortType;

import java.io.FileWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 登録内部実装クラス
 *
 * MultiBlockRegistry から呼び出される実際の管理ロジック。
 * 外部Modは MultiBlockRegistry を使うこと。
 */
final class RegistryImpl {

    // ================================================================
    // シングルトン
    // ================================================================

    private static final RegistryImpl INSTANCE = new RegistryImpl();

    /**
     * Returns the instance created at class initialization, so every caller works on the same
     * maps.
     */
    static RegistryImpl getInstance() {
        return INSTANCE;
    }

    private RegistryImpl() {
    }

    // ================================================================
    // データ
    // ================================================================

    /** コントローラーブロックの登録データ（blockId → ControllerBehavior） */
    private final Map<ResourceLocation, ControllerBehavior> controllers = new HashMap<>();

    /** Linkableブロックの登録データ（blockId → Role → LinkableBehavior） */
    private final Map<ResourceLocation, Map<LinkRole, LinkableBehavior>> linkables = new HashMap<>();

    /** ポートブロックの登録データ（blockId → IPortType） */
    private final Map<ResourceLocation, IPortType> registeredPorts = new HashMap<>();

    /** 構造定義（structureId → StructureDefinition） */
    private final Map<ResourceLocation, StructureDefinition> structures = new HashMap<>();

    /** CapabilitySpec（structureId → CapabilitySpec） */
    private final Map<ResourceLocation, CapabilitySpec> capabilitySpecs = new HashMap<>();

    // ================================================================
    // コントローラー登録
    // ================================================================

    /**
     * コントローラーブロックを登録する。
     *
     * 同じblockIdにすでに登録されている場合は例外を投げる。
     */
    void addController(ResourceLocation blockId,
                       ControllerBehavior behavior) {
        // Duplicates are rejected rather than replaced: the first behavior is kept and the second
        // caller gets the exception.
        if (controllers.containsKey(blockId)) {
            throw new IllegalStateException(
                    "[FensaVan] コントローラーが重複登録されています: " + blockId
                    + " （先に登録したModと競合していないか確認してください）");
        }
        controllers.put(blockId, behavior);
    }

    boolean isController(ResourceLocation blockId) {
        return controllers.containsKey(blockId);
    }

    ControllerBehavior getControllerBehavior(ResourceLocation blockId) {
        return controllers.get(blockId);
    }

    // ================================================================
    // Linkable登録
    // ================================================================

    /**
     * Linkableブロックを登録する。
     *
     * 同じ blockId × role の組み合わせが既にある場合は上書きする。
     */
    void addLinkable(ResourceLocation blockId,
                     LinkRole role,
                     LinkableBehavior behavior) {
        // computeIfAbsent creates the per-block role map on first use. A second put for the same
        // role replaces the behavior.
        linkables.computeIfAbsent(blockId, k -> new HashMap<>()).put(role, behavior);
    }

    boolean isLinkable(ResourceLocation blockId) {
        // Only the outer map is checked, so one registered role is enough for the block to count
        // as linkable.
        return linkables.containsKey(blockId);
    }

    LinkableBehavior getLinkableBehavior(ResourceLocation blockId, LinkRole role) {
        Map<LinkRole, LinkableBehavior> roleMap = linkables.get(blockId);
        // An unregistered block has no role map at all, so it is answered here before any role
        // lookup.
        if (roleMap == null) {
            return null;
        }
        return roleMap.get(role);
    }

    /**
     * 指定したブロックの全てのRole→LinkableBehaviorマップを取得する。
     * 登録されていない場合は空のMapを返す。
     */
    Map<LinkRole, LinkableBehavior> getAllRolesFor(ResourceLocation blockId) {
        // Map.of() is immutable, so callers must not add to the result. For a registered block the
        // live internal role map is returned instead.
        return linkables.getOrDefault(blockId, Map.of());
    }

    // ================================================================ 
    // ポートブロック登録
    // ================================================================ 

    void addPort(ResourceLocation blockId,
                 IPortType portType) {
        // Plain put: registering the same block again replaces its port type silently.
        registeredPorts.put(blockId, portType);
    }

    boolean isPort(ResourceLocation blockId) {
        return registeredPorts.containsKey(blockId);
    }

    IPortType getPortType(ResourceLocation blockId) {
        return registeredPorts.get(blockId);
    }

    // ================================================================
    // 構造登録
    // ================================================================

    void addStructure(ResourceLocation structureId,
                      StructureDefinition definition,
                      CapabilitySpec spec) {
        // The definition replaces any earlier one under the same id.
        structures.put(structureId, definition);

        // A null spec leaves any spec from an earlier registration of this id in place.
        if (spec != null) {
            capabilitySpecs.put(structureId, spec);
        }

        // API本体にテンプレートを登録する
        MultiBlockAPI.getInstance().register(structureId, definition.getTemplate(), spec);
        
        // --- バリデーターへの登録 ---
        // 原点にあるコアブロックのIDでテンプレートをバリデーターに登録
        BlockState coreState = definition.getBlocks().get(BlockPos.f_121853_);
        // If the definition has no state under BlockPos.f_121853_, or that block has no registry
        // key, the validator gets no template. The MultiBlockAPI registration above still happens.
        if (coreState != null) {
            ResourceLocation coreBlockId = ForgeRegistries.BLOCKS.getKey(coreState.m_60734_());
            if (coreBlockId != null) {
                MultiBlockValidator.addTemplate(coreBlockId, definition.getTemplate());
            }
        }

        // --- バイナリJSON構造体の自動出力 ---
        exportStructureToFile(structureId, definition);
    }

    /**
     * 登録されたマルチブロック構造を multiblocks ディレクトリに .json (難読化バイナリ) として出力する
     */
    private static void exportStructureToFile(ResourceLocation structureId, StructureDefinition def) {
        try {
            BlockState coreState = def.getBlocks().get(BlockPos.f_121853_);
            // Without a state under BlockPos.f_121853_, nothing is written and nothing is printed.
            if (coreState == null) return;
            
            // Any exception in this try block, from a missing key here, the compile step or file
            // I/O, is caught below, so export problems never abort registration.
            String coreRegistryName = ForgeRegistries.BLOCKS.getKey(coreState.m_60734_()).toString();

            // StructureDefinitionからのオンメモリのコンパイル
            byte[] raw = MultiBlockCompiler.compileToBinary(def.getBlocks());
            // 難読化と文字列への符号化
            byte[] obfuscated = DataObfuscator.obfuscate(raw);
            // The byte array compiled from the block map is transformed and then encoded into a
            // string, so the whole structure fits in the single encoded_data property.
            String encodedData = DataObfuscator.CODEC.encode(obfuscated);

            Map<BlockPos, IPortType> requiredPorts = def.getTemplate().getRequiredPorts();
            
            // JSON構造の組み立て
            JsonObject json = new JsonObject();
            json.addProperty("structure_name", structureId.m_135815_());
            json.addProperty("core_block", coreRegistryName);
            // total_blocks is the size of the block map, so positions explicitly mapped to air are
            // counted too.
            json.addProperty("total_blocks", def.getBlocks().size());
            json.addProperty("encoded_data", encodedData);

            // The ports object is written only when the template lists required ports. Each key
            // joins a position's m_123341_, m_123342_ and m_123343_ values with commas, and each
            // value is the port type's getId().
            if (requiredPorts != null && !requiredPorts.isEmpty()) {
                JsonObject portsJson = new JsonObject();
                for (Map.Entry<BlockPos, IPortType> entry : requiredPorts.entrySet()) {
                    BlockPos p = entry.getKey();
                    portsJson.addProperty(p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_(), 
                                          entry.getValue().getId().toString());
                }
                json.add("ports", portsJson);
            }

            Path dir = FensaVan.getMultiblocksDirectory();
            // The file name is structureId.m_135815_() plus .json, so two ids with the same
            // m_135815_() target one file and the later registration replaces it.
            Path filePath = dir.resolve(structureId.m_135815_() + ".json");

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // try-with-resources closes the writer even if toJson throws. FileWriter truncates any
            // existing file first.
            try (FileWriter writer = new FileWriter(filePath.toFile())) {
                gson.toJson(json, writer);
            }
        } catch (Exception e) {
            // Failures are only printed to standard error. The structure stays registered in
            // memory.
            System.err.println("[FensaVan] 構造体JSONの出力に失敗: " + structureId);
            e.printStackTrace();
        }
    }

    StructureDefinition getStructure(ResourceLocation structureId) {
        return structures.get(structureId);
    }

    CapabilitySpec getCapabilitySpec(ResourceLocation structureId) {
        return capabilitySpecs.get(structureId);
    }

    /**
     * 登録された全構造IDを返す
     */
    Iterable<ResourceLocation> getStructureIds() {
        // Returns the live key set, so it reflects later additions and clearStructures.
        return structures.keySet();
    }

    /**
     * 登録済みの構造定義と CapabilitySpec をすべて削除する。
     */
    void clearStructures() {
        // Only structures and their specs are cleared. Controllers, linkables, ports, the
        // MultiBlockAPI and validator registrations and any written files are left as they are.
        structures.clear();
        capabilitySpecs.clear();
    }
}
