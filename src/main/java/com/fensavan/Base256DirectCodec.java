/*
 * Maps each byte value to one code point, so an encoded string has exactly as many code points as
 * the input has bytes. The constructor takes the alphabet's distinct code points in order. If
 * there are fewer than 256, it tops up from ASCII 32 to 126 and then from U+2000 upward. The first
 * 256 points fill encodeTable, and each point's index goes into decodeMap.
 */
package com.fensavan;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 各バイト(0-255)を1つのUnicodeコードポイントに直接対応付ける Base256 コーデック。
 *
 * 対応表は指定されたアルファベットの重複しないコードポイントから作り、
 * 256文字に満たない分はASCII表示可能文字と U+2000 以降の文字で補う。
 */
public class Base256DirectCodec {
    private final int[] encodeTable = new int[256];
    private final Map<Integer, Integer> decodeMap = new HashMap<>();

    public Base256DirectCodec(String alphabet) {
        // 重複するコードポイントは除いて順序どおりに採用する。
        LinkedHashSet<Integer> uniquePoints = new LinkedHashSet<>();
        alphabet.codePoints().forEach(uniquePoints::add);

        // For the alphabet "ab", the ASCII pass adds 93 new points because 'a' and 'b' are already
        // present, reaching 95, and U+2000 onward supplies the remaining 161.
        if (uniquePoints.size() < 256) {
            // 足りない分はASCII表示可能文字から補完
            for (int i = 32; i < 127; i++) {
                uniquePoints.add(i);
                if (uniquePoints.size() == 256) break;
            }
             // それでも足りなければ U+2000 以降の文字を使う。
             int fallback = 0x2000;
             while (uniquePoints.size() < 256) uniquePoints.add(fallback++); 
        }

        int index = 0;
        for (int codePoint : uniquePoints) {
            // An alphabet with more than 256 distinct code points uses only its first 256.
            if (index >= 256) break;
            encodeTable[index] = codePoint;
            decodeMap.put(codePoint, index);
            index++;
        }
    }

    public String encode(byte[] data) {
        if (data == null || data.length == 0) return "";

        StringBuilder sb = new StringBuilder(data.length);
        for (byte b : data) {
            // Masking turns a negative byte into an index from 128 to 255, e.g. -1 becomes 255.
            int index = b & 0xFF;
            sb.appendCodePoint(encodeTable[index]);
        }
        return sb.toString();
    }

    public byte[] decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) return new byte[0];

        int[] codePoints = encoded.codePoints().toArray();
        byte[] decoded = new byte[codePoints.length];
        for (int i = 0; i < codePoints.length; i++) {
            Integer index = decodeMap.get(codePoints[i]);
            if (index == null) {
                // Unknown code points decode to 0
                decoded[i] = 0; 
            } else {
                decoded[i] = index.byteValue();
            }
        }
        return decoded;
    }
}
