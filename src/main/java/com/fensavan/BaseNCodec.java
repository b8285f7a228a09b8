/*
 * Converts bytes to a string of digits in a base equal to the alphabet's length, treating the
 * whole array as one unsigned big-endian number. Leading zero bytes are kept as leading
 * alphabet[0] characters, and decode reverses both steps.
 */
package com.fensavan;

import java.math.BigInteger;

/**
 * 任意のアルファベットを使用して数値やバイナリデータをN進数にエンコード/デコードするクラス。
 * Java標準の BigInteger を使用して演算します。
 */
public class BaseNCodec {
    private final char[] alphabet;
    private final BigInteger base;

    public BaseNCodec(String alphabet) {
        if (alphabet.length() < 2) {
            throw new IllegalArgumentException("2文字以上必要です");
        }
        this.alphabet = alphabet.toCharArray();
        this.base = BigInteger.valueOf(this.alphabet.length);
    }

    /**
     * バイト配列を N進数にエンコードします。
     * 
     * @param data エンコードするバイト配列
     * @return エンコードされた文字列
     */
    public String encode(byte[] data) {
        if (data.length == 0) return "";

        // 先頭のゼロバイトをカウント（これらはそのままゼロ文字として追加される）
        int zeroCount = 0;
        while (zeroCount < data.length && data[zeroCount] == 0) {
            zeroCount++;
        }

        // 符号を扱わないように (signum=1) 0バイトを付与
        byte[] dataToEncode = new byte[data.length + 1];
        // The extra leading zero byte together with signum 1 keeps the number non-negative even
        // when the first data byte has its top bit set.
        System.arraycopy(data, 0, dataToEncode, 1, data.length);
        BigInteger value = new BigInteger(1, dataToEncode);

        StringBuilder sb = new StringBuilder();
        while (value.compareTo(BigInteger.ZERO) > 0) {
            BigInteger[] divmod = value.divideAndRemainder(base);
            // Digits come out least significant first, and the string is reversed at the end. E.g.
            // with alphabet "01" and bytes {0, 5}, the value 5 gives 1, 0, 1, the zero byte adds
            // one '0', and reversing "1010" yields "0101".
            sb.append(alphabet[divmod[1].intValue()]);
            value = divmod[0];
        }

        // ゼロバイトの分だけ先頭のアルファベットを追加
        for (int i = 0; i < zeroCount; i++) {
            sb.append(alphabet[0]);
        }

        return sb.reverse().toString();
    }

    /**
     * N進数の文字列をバイト配列にデコードします。
     * 
     * @param encoded エンコードされた文字列
     * @return デコードされたバイト配列
     */
    public byte[] decode(String encoded) {
        if (encoded.isEmpty()) return new byte[0];

        BigInteger value = BigInteger.ZERO;
        int zeroCount = 0;
        boolean leadingZeros = true;

        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            int digit = new String(alphabet).indexOf(c);
            if (digit == -1) {
                throw new IllegalArgumentException("無効な文字が含まれています: " + c);
            }

            // Each leading alphabet[0] character stands for one zero byte; decoding "0101" counts
            // one zero and then builds 5 from the remaining digits.
            if (digit == 0 && leadingZeros) {
                zeroCount++;
            } else {
                leadingZeros = false;
                value = value.multiply(base).add(BigInteger.valueOf(digit));
            }
        }

        // すべてゼロ文字の場合はゼロバイトのみ
        if (leadingZeros) return new byte[zeroCount];

        byte[] valueBytes = value.toByteArray();
        
        // BigInteger の先頭に 0x00 が付いている場合は削除（signum次第）
        int startIndex = 0;
        // toByteArray adds a sign byte when the top bit is set, e.g. 200 becomes {0x00, 0xC8}.
        // Dropping that byte leaves only the value's bytes, which are placed after zeroCount zero
        // bytes.
        if (valueBytes.length > 1 && valueBytes[0] == 0) {
            startIndex = 1;
        }

        byte[] decoded = new byte[zeroCount + valueBytes.length - startIndex];
        System.arraycopy(valueBytes, startIndex, decoded, zeroCount, valueBytes.length - startIndex);
        
        return decoded;
    }
}
