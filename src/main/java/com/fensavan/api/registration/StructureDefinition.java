/*
 * Wraps a MultiBlockTemplate that describes a structure as a map from position to BlockState. It
 * can be built from an existing template, from a raw position map, or from a layered text pattern
 * that fromPattern turns into positions relative to the core character. fromBlocks and fromPattern
 * create the template with Map.of() as its second argument. getBlocks and isFormed forward to the
 * template.
 */
package com.fensavan.api.registration;

import com.fensavan.api.MultiBlockTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * マルチブロック構造の定義クラス
 *
 * パターン文字列（スライスの配列）と凡例Mapの組み合わせで
 * 3D構造を定義できる。
 *
 * 使用例:
 *   StructureDefinition def = StructureDefinition.fromPattern(
 *       List.of(
 *           new String[]{"XXX", "XES", "XXX"}, // Layer 0 (Y=0)
 *           new String[]{"XXX", "XYX", "XXX"}  // Layer 1 (Y=1)
 *       ),
 *       Map.of(
 *           'X', Blocks.IRON_BLOCK.defaultBlockState(),
 *           'E', Blocks.DIAMOND_BLOCK.defaultBlockState(),
 *           'S', MyModBlocks.ITEM_PORT.get().defaultBlockState(),
 *           'Y', MyModBlocks.ENERGY_CORE.get().defaultBlockState()
 *       ),
 *       'Y' // コントローラー（コア）のマーカー
 *   );
 */
public final class StructureDefinition {

    /**
     * The only state. It is fixed at construction, and every accessor reads through it.
     */
    private final MultiBlockTemplate template;

    private StructureDefinition(MultiBlockTemplate template) {
        this.template = template;
    }

    /**
     * 既存の MultiBlockTemplate から生成する
     */
    public static StructureDefinition of(MultiBlockTemplate template) {
        return new StructureDefinition(template);
    }

    /**
     * 座標→ブロックのMapから生成する（座標はそのまま使われる）
     */
    public static StructureDefinition fromBlocks(Map<BlockPos, BlockState> blocks) {
        // Positions are used unchanged, so the caller decides where the core sits. RegistryImpl
        // looks for it under BlockPos.f_121853_.
        return new StructureDefinition(new MultiBlockTemplate(blocks, Map.of()));
    }

    /**
     * パターン（スライスの配列）と凡例Mapから StructureDefinition を生成する。
     * 座標はコアブロック（コントローラー）の位置を原点 (0,0,0) とする相対座標に変換される。
     *
     * @param aisles     Y=0 から順の各層の配置文字列配列
     * @param dictionary 文字と BlockState の変換Map（'.' は常に空気、' ' は無視される）
     * @param coreChar   コントローラーとして扱う文字
     * @return 生成したDefinition
     */
    public static StructureDefinition fromPattern(
            List<String[]> aisles,
            Map<Character, BlockState> dictionary,
            char coreChar) {

        Map<BlockPos, BlockState> blocks = new HashMap<>();
        BlockPos corePos = null;

        // Y=層, Z=行, X=列
        for (int y = 0; y < aisles.size(); y++) {
            String[] layer = aisles.get(y);
            
            for (int z = 0; z < layer.length; z++) {
                String row = layer[z];
                
                // Rows may differ in length, because each character is placed at its own index; a
                // shorter row just leaves the remaining positions absent.
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    
                    // ' ' (半角スペース) はどんなブロックも許容する位置としてスキップする。明示的に空気を指定する場合は '.' を使う。
                    if (c != ' ') {
                        BlockPos pos = new BlockPos(x, y, z);
                        
                        if (c == '.') {
                            // '.'の文字は予約された「空気」指定として扱う
                            blocks.put(pos, Blocks.f_50016_.m_49966_());
                        } else {
                            // Every character other than '.' and space must be in dictionary,
                            // coreChar included. A missing one aborts the whole build with
                            // IllegalArgumentException.
                            BlockState state = dictionary.get(c);
                            if (state == null) {
                                throw new IllegalArgumentException(
                                        "[StructureDefinition] 未定義の文字: " + c);
                            }
                            blocks.put(pos, state);
                        }
                        
                        // If coreChar appears more than once, the last occurrence in y, z, x loop
                        // order becomes the origin.
                        if (c == coreChar) {
                            corePos = pos;
                        }
                    }
                }
            }
        }

        // A pattern without coreChar is rejected, because no origin can be chosen for the remap
        // below.
        if (corePos == null) {
            throw new IllegalArgumentException(
                    "[StructureDefinition] パターン内にコアブロック '" + coreChar + "' が見つかりません");
        }

        // corePos を原点 (0,0,0) とする相対座標にリマップ
        Map<BlockPos, BlockState> relativeBlocks = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos rel = entry.getKey().m_121996_(corePos);
            relativeBlocks.put(rel, entry.getValue());
        }

        // The template receives the remapped map, not the raw pattern coordinates.
        return new StructureDefinition(new MultiBlockTemplate(relativeBlocks, Map.of()));
    }

    /**
     * テンプレートを取得する
     */
    public MultiBlockTemplate getTemplate() {
        return template;
    }

    /**
     * Level上で構造が形成されているか
     */
    public boolean isFormed(Level level, BlockPos corePos) {
        return template.isFormed(level, corePos);
    }

    /**
     * ブロック座標マップを取得
     */
    public Map<BlockPos, BlockState> getBlocks() {
        // Returns the template's map. RegistryImpl reads it for the core block, total_blocks and
        // the compiled data.
        return template.getBlocks();
    }
}
