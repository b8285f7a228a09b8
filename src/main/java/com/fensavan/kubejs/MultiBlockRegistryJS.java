/*
 * Turns KubeJS script calls into MultiBlockRegistry registrations and lookups, parsing string IDs
 * into ResourceLocations along the way. The linkable overloads that take no behavior supply
 * LinkableBehavior.fromForgeCapability(). Structure registration first converts the script's
 * one-character dictionary into a char-to-BlockState map, rejecting bad keys or unregistered block
 * IDs before anything is registered, then builds a StructureDefinition from the aisles and core
 * character. Port registration resolves the port type through PortRegistry and fails on an unknown
 * ID.
 */
package com.fensavan.kubejs;

import com.fensavan.CapabilitySpec;
import com.fensavan.api.behavior.ControllerBehavior;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.port.PortRegistry;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.api.registration.StructureDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * KubeJS用レジストリラッパー。
 */
public class MultiBlockRegistryJS {

    // ── コントローラー登録 ──────────────────────────────────────────────────

    /**
     * コントローラーブロックを登録。
     *
     * @param blockId  ブロックID（例: 'modid:my_controller'）
     * @param behavior コントローラーの ControllerBehavior
     */
    public void registerController(String blockId, ControllerBehavior behavior) {
        // The string is parsed into a ResourceLocation here, so a malformed ID fails at this call
        // and never reaches the registry.
        MultiBlockRegistry.registerAsController(
                new ResourceLocation(blockId),
                behavior
        );
    }

    /**
     * コントローラーブロックを登録（Block直接）。
     */
    public void registerController(Block block, ControllerBehavior behavior) {
        MultiBlockRegistry.registerAsController(block, behavior);
    }

    // ── リンカブル登録 ──────────────────────────────────────────────────────

    /**
     * リンカブルブロックを登録（Forgeキャパビリティをデフォルトとする）。
     *
     * @param blockId  ブロックID
     * @param role     リンク可能な方向
     */
    public void registerLinkable(String blockId, LinkRole role) {
        // A script that only names a role gets the Forge-capability behavior, the same default the
        // Block overload below uses.
        MultiBlockRegistry.registerAsLinkable(
                new ResourceLocation(blockId),
                role,
                LinkableBehavior.fromForgeCapability()
        );
    }

    /**
     * リンカブルブロックを登録（カスタム LinkableBehavior を使う場合）。
     *
     * @param blockId  ブロックID
     * @param role     リンク可能な方向
     * @param behavior カスタムLinkableBehavior
     */
    public void registerLinkable(String blockId, LinkRole role, LinkableBehavior behavior) {
        MultiBlockRegistry.registerAsLinkable(new ResourceLocation(blockId), role, behavior);
    }

    /**
     * リンカブルブロックを登録（Block直接・Forgeキャパビリティをデフォルト）。
     */
    public void registerLinkable(Block block, LinkRole role) {
        MultiBlockRegistry.registerAsLinkable(
                block, role, LinkableBehavior.fromForgeCapability()
        );
    }

    // ── ストラクチャ登録 ────────────────────────────────────────────────────

    /**
     * マルチブロック構造を登録。
     *
     * @param structureId    構造ID（例: 'modid:my_machine'）
     * @param aisles         3D配列パターン（文字列配列のリスト）
     * @param blockDict      ブロックID辞書。キーは1文字、値はブロックID。
     * @param coreChar       コントローラーを表す文字（キーの1文字）
     */
    public void registerStructure(
            String structureId,
            List<String[]> aisles,
            Map<String, String> blockDict,
            String coreChar) {

        // キーを文字変換
        Map<Character, BlockState> blockMap = new HashMap<>();
        // Each entry maps one pattern character to a block. For example, {"C":
        // "modid:my_controller", "#": "minecraft:stone"} maps 'C' and '#' to the state that
        // m_49966_ returns for each block. Keys are distinct strings, so keys of length one can
        // never collide as chars.
        for (Map.Entry<String, String> entry : blockDict.entrySet()) {
            // An empty key fails here too, as does a key of several characters such as "AB".
            if (entry.getKey().length() != 1) {
                throw new IllegalArgumentException(
                        "[FensaVan/KubeJS] 辞書のキーは1文字である必要があります: "
                        + entry.getKey());
            }
            char c = entry.getKey().charAt(0);
            ResourceLocation blockId = new ResourceLocation(entry.getValue());
            // 未登録のIDは空気に化けて形が変わるので、キーと同じく登録ごと中止する
            if (!ForgeRegistries.BLOCKS.containsKey(blockId)) {
                throw new IllegalArgumentException("[FensaVan/KubeJS] 未登録のブロックIDです: " + blockId);
            }
            // This line is reached only for IDs confirmed as registered, so the state comes from
            // the named block itself.
            BlockState state = ForgeRegistries.BLOCKS.getValue(blockId).m_49966_();
            blockMap.put(c, state);
        }

        // Only the first character counts, so "CX" acts as 'C'. An empty string throws
        // StringIndexOutOfBoundsException before anything is registered.
        char core = coreChar.charAt(0);
        // The whole dictionary has been checked by this point, so a bad entry leaves nothing
        // registered by this call.
        StructureDefinition def = StructureDefinition.fromPattern(aisles, blockMap, core);
        MultiBlockRegistry.registerStructure(new ResourceLocation(structureId), def);
    }

    /**
     * マルチブロック構造をCapabilitySpec付きで登録。
     *
     * @param structureId 構造ID
     * @param aisles      3D配列パターン（registerStructure と同じ形式）
     * @param blockDict   ブロックID辞書（キーは1文字、値はブロックID）
     * @param coreChar    コントローラーを表す文字
     * @param spec        構造に付与する CapabilitySpec
     */
    public void registerStructure(
            String structureId,
            List<String[]> aisles,
            Map<String, String> blockDict,
            String coreChar,
            CapabilitySpec spec) {

        // This runs the same conversion and checks as the four-argument overload. The only
        // difference is that spec is passed to the registry together with the definition.
        Map<Character, BlockState> blockMap = new HashMap<>();
        for (Map.Entry<String, String> entry : blockDict.entrySet()) {
            if (entry.getKey().length() != 1) {
                throw new IllegalArgumentException(
                        "[FensaVan/KubeJS] 辞書のキーは1文字である必要があります: " + entry.getKey());
            }
            char c = entry.getKey().charAt(0);
            ResourceLocation blockId = new ResourceLocation(entry.getValue());
            // 未登録のIDは空気に化けて形が変わるので、キーと同じく登録ごと中止する
            if (!ForgeRegistries.BLOCKS.containsKey(blockId)) {
                throw new IllegalArgumentException("[FensaVan/KubeJS] 未登録のブロックIDです: " + blockId);
            }
            BlockState state = ForgeRegistries.BLOCKS.getValue(blockId).m_49966_();
            blockMap.put(c, state);
        }

        char core = coreChar.charAt(0);
        StructureDefinition def = StructureDefinition.fromPattern(aisles, blockMap, core);
        MultiBlockRegistry.registerStructure(new ResourceLocation(structureId), def, spec);
    }

    // ── ポート登録 ──────────────────────────────────────────────────────────

    /**
     * ポートブロックを登録（IPortType IDで指定）。
     */
    public void registerPort(String blockId, String portTypeId) {
        // An unknown port type ID gives null here and throws before
        // MultiBlockRegistry.registerPort is reached.
        IPortType portType = PortRegistry.get(new ResourceLocation(portTypeId));
        if (portType == null) {
            throw new IllegalArgumentException(
                    "[FensaVan/KubeJS] 未知のポートID: " + portTypeId);
        }
        MultiBlockRegistry.registerPort(new ResourceLocation(blockId), portType);
    }

    // ── 照会 ────────────────────────────────────────────────────────────────

    public boolean isController(String blockId) {
        // Lookups parse IDs the same way registration does, so a script can pass the exact strings
        // it registered with.
        return MultiBlockRegistry.isRegisteredController(new ResourceLocation(blockId));
    }

    public boolean isLinkable(String blockId) {
        return MultiBlockRegistry.isRegisteredLinkable(new ResourceLocation(blockId));
    }

    public boolean isPort(String blockId) {
        return MultiBlockRegistry.isRegisteredPort(new ResourceLocation(blockId));
    }
}
