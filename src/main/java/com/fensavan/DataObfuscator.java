package com.fensavan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataObfuscator {

    public static final byte[] SECRET_KEY = "PLACEHOLDER_SECRET_KEY".getBytes();

    // Base256エンコード用の記号アルファベット
    public static final String BASE256_ALPHABET = 
        "\u00a3\u2217\u2359\u2297\u21a8\u21b1\u223f\u2202\u2246\u21af\u2130\u221a\u21dd\u2230\u223a\u2111\u2117\u2118\u2146\u225f\u222c\u2129\u23e1\u2215\u2226\u2105\u2363\u2156\u23bf\u21d2\u21e6\u2216\u2181\u2256\u21bd\u21e8\u2213\u212f\u21ee\u2120\u2228\u2182\u2119\u2239\u21f2\u23c1\u2240\u2125\u2208\u2147\u21ff\u2214\u21a5\u21cc\u21ad\u215d\u21cf\u21df\u2224\u21e2\u21f6\u2255\u21e9\u212a\u21a7\u2153\u21eb\u21c9\u21d0\u20af\u20a6\u21ab\u21ac\u21fc\u2218\u21f8\u2298\u212b\u2198\u2155\u212c\u2404\u224a\u222f\u21d1\u20b2\u2204\u21ba\u224e\u2219\u21a3\u2479\u2229\u215c\u220d\u2225\u2149\u21b6\u2254\u223b\u224c\u2245\u2249\u21d5\u2200\u220c\u2299\u211c\u211a\u2449\u2247\u2115\u2253\u221b\u215f\u210f\u21b7\u225a\u21c5\u249b\u2106\u00a2\u22c9\u21a1\u20a0\u21e7\u2236\u2190\u2233\u2126\u2371\u21e0\u21ce\u21f4\u212e\u2194\u21ea\u211b\u2103\u222e\u2193\u2113\u2131\u21d7\u21c8\u2221\u2112\u2107\u21ed\u215e\u2114\u2252\u236b\u2250\u2108\u221d\u2141\u21cd\u20b1\u20a9\u2183\u2242\u21b4\u21c3\u21b0\u2192\u224f\u2124\u21ef\u21d6\u21bf\u21c1\u225e\u21a2\u2180\u2196\u2261\u2121\u2127\u215a\u21db\u21a4$\u2116\u2203\u20a2\u2379\u23e6\u2142\u2227\u2251\u221e\u219f\u21ae\u21e1\u21c0\u219a\u220b\u210b\u2197\u21cb\u214a\u211d\u21e3\u224b\u21fa\u21be\u21d8\u20a5\u21c6\u210a\u2154\u2189\u2223\u2388\u221c\u2199\u2143\u215b\u21f1\u225d\u2207\u211e\u2257\u219d\u225b\u21f5\u2159\u2110\u2212\u2222\u2128\u21d9\u220e\u20ad\u2238\u20ab\u21f9\u21ca\u2234\u2144\u2231\u2145\u2101\u2148\u2248\u20ac\u211f\u222d\u21d3\u2184\u21f0\u20ae\u210c\u2123\u212d";

    /**
     * Built once when the class loads, from the alphabet above.
     */
    public static final Base256DirectCodec CODEC = new Base256DirectCodec(BASE256_ALPHABET);

    public static byte[] obfuscate(byte[] rawData) throws Exception {
        // GZIP圧縮を最初に行う
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the GZIP stream at the end of the try block writes its trailer, so baos is read
        // only after the block ends. Reading it earlier would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
            gzip.write(rawData);
        }
        byte[] compressed = baos.toByteArray();

        // 圧縮した後にストリーム暗号をかける
        return applyStreamCipher(compressed);
    }

    public static byte[] deobfuscate(byte[] obfuscatedData) throws Exception {
        // 暗号を解いてから、GZIPを展開する
        byte[] compressed = applyStreamCipher(obfuscatedData);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(bais)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = gzip.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
        }
        return baos.toByteArray();
    }

    /**
     * SHA-256のハッシュチェーンを鍵ストリームとするXOR暗号（暗号化と復号は同じ処理）
     */
    private static byte[] applyStreamCipher(byte[] data) throws Exception {
        byte[] result = new byte[data.length];
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The first 32-byte block is the SHA-256 of the key. Each later block is the SHA-256 of
        // the previous block followed by the key, which works because digest() resets the
        // MessageDigest after each use.
        byte[] state = digest.digest(SECRET_KEY);
        
        int stateIndex = 0;
        
        for (int i = 0; i < data.length; i++) {
            // A new block is made only when the current one is used up, which happens after every
            // 32 bytes. Empty input skips the loop and returns an empty array.
            if (stateIndex == state.length) {
                digest.update(state);
                digest.update(SECRET_KEY);
                state = digest.digest();
                stateIndex = 0;
            }
            // 鍵ストリームと位置 i の両方をXORする
            result[i] = (byte) (data[i] ^ state[stateIndex] ^ (byte) i);
            stateIndex++;
        }
        return result;
    }
}
