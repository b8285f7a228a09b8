/*
 * Turns a text pattern into the string stored as encoded_data: the layers are read into a
 * position-to-state map, re-keyed with m_121996_ against the core character's position, then
 * compiled to binary, transformed and encoded.
 */
package com.fensavan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PatternEncoder {

    public static String compilePattern(List<String[]> aisles, Map<Character, BlockState> dictionary, char coreChar) throws Exception {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        BlockPos corePos = null;

        // The list index is y, the row within a layer is z and the character is x; for aisles
        // [["AB"]] with coreChar 'B', A goes to (0,0,0) and B to (1,0,0), which becomes corePos.
        for (int y = 0; y < aisles.size(); y++) {
            String[] layer = aisles.get(y);

            for (int z = 0; z < layer.length; z++) {
                String row = layer[z];

                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);

                    if (c == ' ') continue;

                    BlockPos pos = new BlockPos(x, y, z);

                    // A space leaves the position out entirely, while '.' always gives
                    // Blocks.f_50016_.m_49966_(), even if the dictionary has an entry for '.'.
                    if (c == '.') {
                        blocks.put(pos, Blocks.f_50016_.m_49966_());
                    } else {
                        BlockState state = dictionary.get(c);
                        if (state == null) {
                            throw new IllegalArgumentException("未定義の文字: " + c);
                        }
                        blocks.put(pos, state);
                    }

                    // If coreChar appears more than once, the last occurrence in y, z, x order
                    // wins.
                    if (c == coreChar) corePos = pos;
                }
            }
        }

        if (corePos == null) {
            throw new IllegalArgumentException("パターン内にコアブロックが見つかりません: " + coreChar);
        }

        Map<BlockPos, BlockState> relativeBlocks = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            relativeBlocks.put(entry.getKey().m_121996_(corePos), entry.getValue());
        }

        byte[] rawBinary = MultiBlockCompiler.compileToBinary(relativeBlocks);

        byte[] obfuscated = DataObfuscator.obfuscate(rawBinary);

        return DataObfuscator.CODEC.encode(obfuscated);
    }
}
