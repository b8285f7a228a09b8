/*
 * Round-trips the text codecs, the reversible byte transform used on exported data, and
 * MultiBlockCompiler's binary layout format, and checks that input each one does not accept is
 * refused.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.example.ExampleServer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class CodecTest {
    @Test
    void baseNKeepsLeadingZerosAndRefusesForeignDigits() {
        // With the two-symbol alphabet "01", the byte pair {0,1} encodes as "01": the leading zero
        // byte keeps a symbol of its own, and decoding "000" gives back three zero bytes.
        BaseNCodec codec = new BaseNCodec("01");
        assertEquals("01", codec.encode(new byte[]{0, 1}));
        assertArrayEquals(new byte[]{0, 0, (byte) 200, 7}, codec.decode(codec.encode(new byte[]{0, 0, (byte) 200, 7})));
        assertArrayEquals(new byte[3], codec.decode("000"));
        // A digit outside the alphabet is refused, and so is an alphabet of a single character.
        assertThrows(IllegalArgumentException.class, () -> codec.decode("012"));
        assertThrows(IllegalArgumentException.class, () -> new BaseNCodec("x"));
    }

    @Test
    void base256MapsEveryByteAndFillsAShortAlphabet() {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) all[i] = (byte) i;
        assertArrayEquals(all, DataObfuscator.CODEC.decode(DataObfuscator.CODEC.encode(all)));

        // This alphabet has only two distinct characters, yet the encoding of all 256 byte values
        // uses 256 distinct code points, so the codec fills the alphabet out to one symbol for
        // each byte value.
        Base256DirectCodec shortCodec = new Base256DirectCodec("aab");
        String encoded = shortCodec.encode(all);
        assertEquals(256, encoded.codePoints().distinct().count());
        assertArrayEquals(all, shortCodec.decode(encoded));
        assertArrayEquals(new byte[]{0}, shortCodec.decode("\u00e9"));
    }

    @Test
    void obfuscationRoundTripsAndRejectsForeignData() throws Exception {
        // 1000 bytes of repeated text: after the transform the text no longer appears, the inverse
        // restores the bytes exactly, and the inverse throws on bytes that never went through the
        // transform.
        byte[] raw = "multiblock".repeat(100).getBytes();
        byte[] obfuscated = DataObfuscator.obfuscate(raw);
        assertFalse(new String(obfuscated).contains("multiblock"));
        assertArrayEquals(raw, DataObfuscator.deobfuscate(obfuscated));
        assertThrows(Exception.class, () -> DataObfuscator.deobfuscate(raw));
    }

    @Test
    void compilerRoundTripsNegativeOffsetsAndManyStates() throws Exception {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Direction[] facings = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        // 300 positions with x from -150 to 149, y from 0 down to -69 and z from 5,000,000 down to
        // -6,960,000 (i = 299), so the format must carry wide and negative offsets; every third
        // block is a different default state and the rest are FURNACE in four facings.
        for (int i = 0; i < 300; i++) {
            BlockPos pos = new BlockPos(i - 150, -(i % 70), 5_000_000 - i * 40_000);
            blocks.put(pos, i % 3 == 0 ? Blocks.f_50016_.m_49966_()
                : ExampleServer.FURNACE.m_49966_().setValue(BlockStateProperties.f_61374_, facings[i % 4]));
        }
        assertEquals(blocks, MultiBlockCompiler.parseFromBinary(MultiBlockCompiler.compileToBinary(blocks)));
    }
}
