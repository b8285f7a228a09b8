package com.fensavan.api.amount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import net.minecraft.nbt.CompoundTag;

/**
 * 任意精度対応の数量型（有理数）。
 *
 * 実装するクラス:
 * - LongAmount: 分子・分母が long に収まる場合
 * - BigAmount: long に収まらない場合
 *
 * 算術演算の結果は値の範囲に応じて適切な実装で返される。
 */
public sealed interface Amount extends Comparable<Amount> permits LongAmount, BigAmount {

    /** ゼロ定数 */
    Amount ZERO = LongAmount.of(0);
    /** 1定数 */
    Amount ONE = LongAmount.of(1);
    /** -1定数 */
    Amount NEGATIVE = LongAmount.of(-1);

    // ───── ファクトリメソッド ─────

    /**
     * 整数値からAmountを生成する。
     * @param value 整数値
     * @return LongAmountインスタンス
     */
    static Amount of(long value) {
        return LongAmount.of(value);
    }

    /**
     * BigIntegerからAmountを生成する。
     * 値がlong範囲内ならLongAmountを、超えるならBigAmountを返す。
     * @param value BigInteger値
     * @return Amountインスタンス
     */
    static Amount of(BigInteger value) {
        // A bitLength of at most 63 means the value fits in a long, including Long.MIN_VALUE
        // (bitLength 63). 2^63 has bitLength 64 and goes to BigAmount.
        if (value.bitLength() <= 63) {
            return LongAmount.of(value.longValueExact());
        }
        return BigAmount.of(value, BigInteger.ONE);
    }

    /**
     * 分子と分母を指定してAmountを生成する。
     * 自動的に既約形に正規化される。
     * @param numerator 分子
     * @param denominator 分母（0は指定不可）
     * @return Amountインスタンス
     * @throws ArithmeticException 分母が0の場合
     */
    static Amount of(long numerator, long denominator) {
        return LongAmount.of(numerator, denominator);
    }

    /**
     * BigInteger分子・分母からAmountを生成する。
     * 値の範囲に応じてLongAmount or BigAmountに処理。
     * @param numerator 分子
     * @param denominator 分母
     * @return Amountインスタンス
     * @throws ArithmeticException 分母が0の場合
     */
    static Amount of(BigInteger numerator, BigInteger denominator) {
        // Fit is tested on the unreduced inputs; reduction happens afterwards in whichever
        // constructor is chosen.
        boolean numFits = numerator.bitLength() <= 63;
        boolean denFits = denominator.bitLength() <= 63;
        if (numFits && denFits) {
            return LongAmount.of(numerator.longValueExact(), denominator.longValueExact());
        }
        return BigAmount.of(numerator, denominator);
    }

    // ───── 基本アクセス ─────

    /** 分子を取得する */
    BigInteger getNumerator();

    /** 分母を取得する */
    BigInteger getDenominator();

    // ───── 四則演算 ─────

    /**
     * 加算。
     * @param other 他の数量
     * @return 計算結果
     */
    Amount add(Amount other);

    /**
     * 減算。
     * @param other 他の数量
     * @return 計算結果
     */
    Amount subtract(Amount other);

    /**
     * 乗算。
     * @param other 乗数
     * @return 計算結果
     */
    Amount multiply(Amount other);

    /**
     * 乗算（long値）。
     * 内部的にLongAmount化して計算。
     * @param scalar 乗数
     * @return 計算結果
     */
    default Amount multiply(long scalar) {
        return multiply(of(scalar));
    }

    /**
     * 除算。
     * @param other 除数
     * @return 計算結果
     * @throws ArithmeticException ゼロ除算の場合
     */
    Amount divide(Amount other);

    // ───── 単項演算 ─────

    /** 符号を反転させる */
    Amount negate();

    /** 絶対値を取得する */
    Amount abs();

    // ───── 比較 ─────

    /**
     * 比較。
     * Comparable の compareTo メソッド
     */
    @Override
    int compareTo(Amount other);

    /** 大なりチェック */
    default boolean isGreaterThan(Amount other) {
        return compareTo(other) > 0;
    }

    /** 大なりイコールチェック */
    default boolean isGreaterThanOrEqual(Amount other) {
        return compareTo(other) >= 0;
    }

    /** 小なりチェック */
    default boolean isLessThan(Amount other) {
        return compareTo(other) < 0;
    }

    /** 小なりイコールチェック */
    default boolean isLessThanOrEqual(Amount other) {
        return compareTo(other) <= 0;
    }

    // ───── 状態チェック ─────

    /** ゼロチェック */
    default boolean isZero() {
        // Sign and zero checks read only the numerator because every instance keeps d > 0, and n =
        // 0 always has d = 1.
        return getNumerator().signum() == 0;
    }

    /** 正数チェック */
    default boolean isPositive() {
        return getNumerator().signum() > 0;
    }

    /** 負数チェック */
    default boolean isNegative() {
        return getNumerator().signum() < 0;
    }

    /** 整数チェック（分母が1） */
    default boolean isInteger() {
        // This relies on the reduced form: 4/2 is stored as 2/1, so it counts as an integer.
        return getDenominator().equals(BigInteger.ONE);
    }

    // ───── Min/Max ─────

    /**
     * Min比較。
     * 小さい方を返す（等しい場合は this）。
     */
    default Amount min(Amount other) {
        // On a tie this returns this, not other; max below does the same.
        return isLessThanOrEqual(other) ? this : other;
    }

    /**
     * Max比較。
     * 大きい方を返す（等しい場合は this）。
     */
    default Amount max(Amount other) {
        return isGreaterThanOrEqual(other) ? this : other;
    }

    // ───── 変換・分数処理 ─────

    /**
     * 小数を下向きに丸める。
     * @return 整数値（BigInteger）
     */
    BigInteger floor();

    /**
     * 小数を上向きに丸める。
     * @return 整数値（BigInteger）
     */
    BigInteger ceil();

    /**
     * long値への変換。
     * 範囲外の場合は ArithmeticException
     */
    default long toLong() {
        // Rounds toward negative infinity before the range check, so 7/2 gives 3 and -7/2 gives
        // -4. longValueExact throws ArithmeticException when the floor is outside the long range.
        return floor().longValueExact();
    }

    /**
     * double値への変換。
     * 精度損失に注意
     */
    default double toDouble() {
        // Division keeps 15 decimal places with HALF_UP before conversion, so 1/3 becomes
        // 0.333333333333333 and magnitudes below 5e-16 become 0.0.
        return new BigDecimal(getNumerator())
                .divide(new BigDecimal(getDenominator()), 15, RoundingMode.HALF_UP)
                .doubleValue();
    }

    // ───── UI表示・UX ─────

    /**
     * UI表示用に文字列化。
     * 13桁以上の整数は有効数字4桁の工学表記、分数は近似値付きで表示。
     * @return 表示用文字列
     */
    default String toDisplayString() {
        if (isInteger()) {
            String s = getNumerator().toString();
            // The length includes a minus sign, so -123456789012 (12 digits) is shortened too. For
            // example, 1234567890123 rounds to 4 significant digits and prints as 1.235E+12.
            if (s.length() > 12) {
                BigDecimal bd = new BigDecimal(getNumerator());
                return bd.round(new MathContext(4)).toEngineeringString();
            }
            return s;
        }
        // 分数表示
        String approx = String.format("%.6f", toDouble());
        return getNumerator() + "/" + getDenominator() + "  (≈" + approx + ")";
    }

    // ───── NBT/シリアライズ ─────

    /**
     * NBT形式に変換。
     * 分子・分母をバイト配列で保存する
     */
    default CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // toByteArray is two's complement, so the numerator keeps its sign. The denominator is
        // always positive.
        tag.m_128382_("num", getNumerator().toByteArray());
        tag.m_128382_("den", getDenominator().toByteArray());
        return tag;
    }

    /**
     * NBT形式から復元。
     * 分子・分母の BigInteger を復元してAmountに処理
     */
    static Amount fromNbt(CompoundTag tag) {
        // new BigInteger(byte[]) reads the same two's-complement form. of() normalizes again, so
        // an unreduced pair or a negative-denominator pair is still accepted.
        BigInteger num = new BigInteger(tag.m_128463_("num"));
        BigInteger den = new BigInteger(tag.m_128463_("den"));
        return of(num, den);
    }

    /**
     * 文字列形式にシリアライズ。
     * 整数は "n"、分数は "n/d" 形式
     */
    default String toSerialString() {
        // The output is exactly what fromSerialString parses, for example "3" or "-3/4". The sign
        // always sits on the numerator.
        return isInteger() ? getNumerator().toString() : getNumerator() + "/" + getDenominator();
    }

    /**
     * シリアライズされた文字列から復元。
     * 分数形式の場合は分母も読み込む
     */
    static Amount fromSerialString(String s) {
        // Only the first slash splits the string, so "1/2/3" fails when "2/3" is parsed.
        // Surrounding spaces are trimmed. Non-numeric text throws NumberFormatException, and "1/0"
        // throws ArithmeticException.
        int slash = s.indexOf('/');
        if (slash < 0) {
            // 整数形式
            return of(new BigInteger(s.trim()));
        }
        // 分数形式
        BigInteger num = new BigInteger(s.substring(0, slash).trim());
        BigInteger den = new BigInteger(s.substring(slash + 1).trim());
        return of(num, den);
    }

    @Override
    String toString();
}
