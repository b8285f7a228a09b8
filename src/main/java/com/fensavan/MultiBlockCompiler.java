/*
 * Converts a map of positions to block states into a compact byte array and back. compileToBinary
 * builds a palette of the distinct states and writes each one as an SNBT string, then writes every
 * block as a packed long position plus a palette index. parseFromBinary reads the same layout in
 * the same order and rebuilds the states through the block registry. Both sides must agree on the
 * field order: a short palette size, the UTF strings, an int block count, then the long and short
 * pairs.
 */
package com.fensavan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * マルチブロック構造とバイナリ形式を相互変換するコンパイラ
 */
public class MultiBlockCompiler {

    /**
     * 座標とBlockStateのマップからバイト配列を生成する
     * 
     * @param blocks 位置ごとの構造パーツ
     * @return バイナリデータ
     */
    public static byte[] compileToBinary(Map<BlockPos, BlockState> blocks) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(baos)) {

            // 1. パレットのビルド
            List<BlockState> palette = new ArrayList<>();
            // Palette indices follow first appearance in blocks.values(); for example stone,
            // stone, dirt gives the palette [stone, dirt] with ids 0, 0, 1. The index map covers
            // every value, so the later get never returns null.
            Map<BlockState, Integer> stateToIndex = new HashMap<>();

            for (BlockState state : blocks.values()) {
                if (!stateToIndex.containsKey(state)) {
                    stateToIndex.put(state, palette.size());
                    palette.add(state);
                }
            }

            // 2. パレットのシリアライズ (SNBT形式を流用)
            // ResourceLocationとPropertiesをSNBT文字列にしてUTF保存する
            dos.writeShort(palette.size());
            for (BlockState state : palette) {
                CompoundTag tag = NbtUtils.m_129202_(state);
                // writeUTF accepts at most 65535 encoded bytes per string and throws
                // UTFDataFormatException beyond that.
                dos.writeUTF(tag.toString()); // toStringはSNBTを生成する
            }

            // 3. ブロック配置データのシリアライズ
            dos.writeInt(blocks.size()); // ブロック総数
            for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
                BlockPos pos = entry.getKey();
                int paletteId = stateToIndex.get(entry.getValue());

                // 座標のpacked
                // X: 24bit, Y: 16bit, Z: 24bit = 64bit (1 Long)
                long packed = ((long) (pos.m_123341_() & 0xFFFFFF) << 40) |
                        ((long) (pos.m_123342_() & 0xFFFF) << 24) |
                        ((long) (pos.m_123343_() & 0xFFFFFF));

                // 書き込み
                dos.writeLong(packed);
                // Palette size and ids are written as 16-bit values and read back unsigned, so up
                // to 65535 fit. Only the low bits of each coordinate are kept: X and Z range over
                // -8388608..8388607 and Y over -32768..32767. For example, x = -1 packs as
                // 0xFFFFFF in bits 40 to 63.
                dos.writeShort(paletteId);
            }
        }
        // Taken only after the try block has closed the DataOutputStream, so every written field
        // is in the array.
        return baos.toByteArray();
    }

    /**
     * バイナリを解析して座標とBlockStateのマップを再生する
     * 
     * @param rawData compileToBinaryで生成したデータ
     * @return 変換された座標とBlockStateのマップ
     */
    public static Map<BlockPos, BlockState> parseFromBinary(byte[] rawData) throws Exception {
        Map<BlockPos, BlockState> blocks = new HashMap<>();

        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        try (DataInputStream dis = new DataInputStream(bais)) {

            // 1. パレットの読み込み
            int paletteSize = dis.readShort() & 0xFFFF;
            BlockState[] palette = new BlockState[paletteSize];

            // ブロックレジストリへのアクセス
            HolderLookup.RegistryLookup<Block> lookup = BuiltInRegistries.f_256975_
                    .m_255303_();

            // Each palette entry is parsed from its SNBT string and resolved against the block
            // registry lookup, in the same order the entries were written.
            for (int i = 0; i < paletteSize; i++) {
                String snbt = dis.readUTF();
                CompoundTag tag = TagParser.m_129359_(snbt);
                palette[i] = NbtUtils.m_247651_(lookup, tag);
            }

            // 2. ブロックの読み込み
            int blockCount = dis.readInt();
            for (int i = 0; i < blockCount; i++) {
                long packed = dis.readLong();
                int paletteId = dis.readShort() & 0xFFFF;

                // 座標のアンパック
                int x = (int) (packed >> 40);
                // Decoding mirrors the packing: the arithmetic shift by 40 sign-extends X's 24
                // bits, the short cast keeps Y's 16 bits with their sign, and shifting Z's bits to
                // the top and back sign-extends them. For example, packed 0xFFFFFF0040000005 gives
                // x = -1, y = 64, z = 5.
                int y = (short) (packed >> 24); // sign extension
                int z = (int) ((packed << 40) >> 40); // sign extension

                // A repeated position overwrites the earlier entry, and an id at or past
                // paletteSize throws ArrayIndexOutOfBoundsException.
                blocks.put(new BlockPos(x, y, z), palette[paletteId]);
            }
        }

        return blocks;
    }
}
