/*
 * Holds a fraction as a reduced BigInteger pair and is the wide fallback for Amount arithmetic.
 * The compact constructor puts every instance in canonical form. Each operation cross-multiplies
 * with the other operand's getNumerator and getDenominator, then passes the raw pair to
 * downgradeOrNew, which normalizes it again and returns a LongAmount whenever both reduced parts
 * fit in a long. LongAmount delegates here when its long math overflows or it meets a BigAmount,
 * so oversized or mixed-type results come back through this class.
 */
package com.fensavan.api.amount;

import java.math.BigInteger;

/**
 * BigInteger による実装。
 * long範囲外の値を処理する。演算結果が long に収まる場合は LongAmount を返す。
 *
 * 内部表現: n/d 形式
 * - d > 0 に正規化
 * - gcd(n, d) = 1 で既約形
 * - n = 0 の時 d = 1
 */
public record BigAmount(BigInteger numerator, BigInteger denominator) implements Amount {

    /**
     * コンストラクタ。
     * 分母が0の場合は ArithmeticException。
     * 負数分母は正に正規化。
     */
    public BigAmount {
        if (denominator.signum() == 0) {
            throw new ArithmeticException("[Amount] 分母に 0 は指定できません");
        }
        // 負数分母は正に正規化（分子で調整）
        if (denominator.signum() < 0) {
            // Flipping both signs keeps the value while making the denominator positive, which
            // compareTo, floor and ceil depend on; e.g. 3/-6 becomes -3/6 before reduction to
            // -1/2.
            numerator = numerator.negate();
            denominator = denominator.negate();
        }
        // ゼロ分子の処理: n=0 の時は d=1 に処理
        if (numerator.signum() == 0) {
            // Every zero collapses to 0/1, so record equality treats zeros built with different
            // denominators as the same value.
            denominator = BigInteger.ONE;
        } else {
            // GCD で既約形に処理
            BigInteger gcd = numerator.abs().gcd(denominator);
            // The gcd is taken on |n| and the already positive d, so it is positive and the signs
            // survive; e.g. -6/4 has gcd 2 and becomes -3/2.
            numerator = numerator.divide(gcd);
            denominator = denominator.divide(gcd);
        }
    }

    /**
     * 分子・分母を指定してBigAmountを生成する。
     * @param num 分子
     * @param den 分母
     * @return Amountインスタンス
     */
    public static Amount of(BigInteger num, BigInteger den) {
        // Calls the constructor directly with no long-range check, so the result is a BigAmount
        // even when both parts would fit in a long; Amount.of(BigInteger, BigInteger) is the entry
        // that picks the narrower type.
        return new BigAmount(num, den);
    }

    @Override
    public BigInteger getNumerator() {
        return numerator;
    }

    @Override
    public BigInteger getDenominator() {
        return denominator;
    }

    @Override
    public Amount add(Amount other) {
        // (a/b) + (c/d) = (ad + bc) / (bd)
        BigInteger ad = numerator.multiply(other.getDenominator());
        BigInteger bc = other.getNumerator().multiply(denominator);
        BigInteger bd = denominator.multiply(other.getDenominator());
        BigInteger numSum = ad.add(bc);
        return downgradeOrNew(numSum, bd);
    }

    @Override
    public Amount subtract(Amount other) {
        // (a/b) - (c/d) = (ad - bc) / (bd)
        BigInteger ad = numerator.multiply(other.getDenominator());
        BigInteger bc = other.getNumerator().multiply(denominator);
        BigInteger bd = denominator.multiply(other.getDenominator());
        BigInteger numDiff = ad.subtract(bc);
        return downgradeOrNew(numDiff, bd);
    }

    @Override
    public Amount multiply(Amount other) {
        // (a/b) * (c/d) = (ac) / (bd)
        BigInteger numProd = numerator.multiply(other.getNumerator());
        BigInteger denProd = denominator.multiply(other.getDenominator());
        return downgradeOrNew(numProd, denProd);
    }

    @Override
    public Amount divide(Amount other) {
        // ゼロ除算チェック
        if (other.isZero()) {
            throw new ArithmeticException("[Amount] ゼロ除算");
        }
        // (a/b) / (c/d) = (ad) / (bc)
        BigInteger numDiv = numerator.multiply(other.getDenominator());
        // bc takes the divisor's sign and is never zero because of the check above; downgradeOrNew
        // moves a negative sign to the numerator.
        BigInteger denDiv = denominator.multiply(other.getNumerator());
        return downgradeOrNew(numDiv, denDiv);
    }

    @Override
    public Amount negate() {
        // Routed through downgradeOrNew so that negating 2^63 yields a LongAmount holding
        // Long.MIN_VALUE, since -2^63 has a bitLength of 63.
        return downgradeOrNew(numerator.negate(), denominator);
    }

    @Override
    public Amount abs() {
        return numerator.signum() >= 0 ? this : negate();
    }

    @Override
    public int compareTo(Amount other) {
        // (a/b) vs (c/d) は ad vs bc （分母は常に正なので）
        BigInteger ad = numerator.multiply(other.getDenominator());
        BigInteger bc = other.getNumerator().multiply(denominator);
        return ad.compareTo(bc);
    }

    @Override
    public BigInteger floor() {
        // BigInteger.divide truncates toward zero, which equals floor only for non-negative
        // values; e.g. -7/2 gives quotient -3 and remainder -1, and the nonzero remainder lowers
        // the result to -4.
        if (numerator.signum() >= 0) {
            // 正数: 切り捨て
            return numerator.divide(denominator);
        } else {
            // 負数: -∞方向に丸める
            BigInteger[] divRem = numerator.divideAndRemainder(denominator);
            // 余剰が0なら商そのまま、それ以外は商-1
            return (!divRem[1].equals(BigInteger.ZERO)) ? divRem[0].subtract(BigInteger.ONE) : divRem[0];
        }
    }

    @Override
    public BigInteger ceil() {
        // Mirrors floor: 7/2 gives quotient 3 and remainder 1, rounded up to 4, while -7/2
        // truncates to -3, which is already the ceiling.
        if (numerator.signum() >= 0) {
            // 正数: 余剰があれば+1、ない場合は商そのまま
            BigInteger[] divRem = numerator.divideAndRemainder(denominator);
            return (!divRem[1].equals(BigInteger.ZERO)) ? divRem[0].add(BigInteger.ONE) : divRem[0];
        } else {
            // 負数: +∞方向に丸める（0方向）= 切り捨て
            return numerator.divide(denominator);
        }
    }

    /**
     * 結果を既約形にし、自動的にDowngradeして生成。
     * long範囲内なら LongAmount、範囲外なら BigAmount を返す
     */
    private Amount downgradeOrNew(BigInteger num, BigInteger den) {
        // Normalize: denominator > 0
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }

        // ゼロ処理
        if (num.signum() == 0) {
            // Returning early keeps the gcd step off a zero numerator and makes every zero result
            // the long form 0/1.
            return LongAmount.of(0);
        }

        // GCD 既約形
        BigInteger gcd = num.abs().gcd(den);
        num = num.divide(gcd);
        den = den.divide(gcd);

        // 範囲チェック
        boolean numFits = num.bitLength() <= 63;
        // bitLength excludes the sign bit, so 63 or less means the value fits in a long,
        // Long.MIN_VALUE included; 2^63 has bitLength 64 and stays a BigAmount.
        boolean denFits = den.bitLength() <= 63;
        if (numFits && denFits) {
            return LongAmount.of(num.longValueExact(), den.longValueExact());
        }

        // BigAmount に処理
        return new BigAmount(num, den);
    }

    @Override
    public String toString() {
        // Delegating to toDisplayString makes printing show the UI form rather than the record
        // components.
        return toDisplayString();
    }
}
