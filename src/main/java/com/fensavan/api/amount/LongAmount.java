/*
 * Represents a fraction whose reduced numerator and denominator both fit in a long, and tries each
 * operation with exact long arithmetic first. Math.multiplyExact, addExact and subtractExact throw
 * on overflow. That exception, a non-LongAmount operand, or a true result from overflowsLong sends
 * the operation through toBig to BigAmount, whose downgradeOrNew hands back a LongAmount again
 * when the result fits. Results kept on the fast path are built with the constructor, which fixes
 * the sign and reduces by the gcd.
 */
package com.fensavan.api.amount;

import java.math.BigInteger;

/**
 * long範囲内の実装。
 * 分子・分母が long に収まる場合に使用される。
 *
 * 内部表現: n/d 形式
 * - d > 0 に正規化
 * - gcd(n, d) = 1 で既約形
 * - n = 0 の時 d = 1
 *
 * 算術演算で long に収まらない場合は BigAmount で計算する。
 */
public record LongAmount(long numerator, long denominator) implements Amount {

    /**
     * コンストラクタ。
     * 分母が0の場合は ArithmeticException。
     * 負数分母は正に正規化し、既約形にする。
     */
    public LongAmount {
        if (denominator == 0) {
            throw new ArithmeticException("[Amount] 分母に 0 は指定できません");
        }
        // 負数分母は正に正規化（分子で調整）
        if (denominator < 0) {
            // Negating both parts keeps the value; e.g. 1/-3 becomes -1/3.
            numerator = -numerator;
            denominator = -denominator;
        }
        // ゼロ分子の処理: n=0 の時は d=1 に処理
        if (numerator == 0) {
            denominator = 1;
        } else {
            // GCD で既約形に処理
            long gcd = gcd(Math.abs(numerator), denominator);
            // Dividing both parts by the gcd of |n| and d reduces the pair; e.g. -12/18 has gcd 6
            // and becomes -2/3.
            numerator /= gcd;
            denominator /= gcd;
        }
    }

    /**
     * 整数値からLongAmountを生成する。
     * @param value 整数値
     * @return LongAmountインスタンス
     */
    public static Amount of(long value) {
        return new LongAmount(value, 1);
    }

    /**
     * 分子と分母を指定してLongAmountを生成する。
     * @param num 分子
     * @param den 分母
     * @return LongAmountインスタンス
     */
    public static Amount of(long num, long den) {
        return new LongAmount(num, den);
    }

    @Override
    public BigInteger getNumerator() {
        // The stored fields stay primitive longs and are converted on each call.
        return BigInteger.valueOf(numerator);
    }

    @Override
    public BigInteger getDenominator() {
        return BigInteger.valueOf(denominator);
    }

    @Override
    public Amount add(Amount other) {
        if (other instanceof LongAmount lo) {
            try {
                // LongAmount 同士: オーバーフロー時は ArithmeticException
                long ad = Math.multiplyExact(numerator, lo.denominator);
                long bc = Math.multiplyExact(lo.numerator, denominator);
                long bd = Math.multiplyExact(denominator, lo.denominator);
                long numSum = Math.addExact(ad, bc);

                // 簡易判定で true の場合は BigAmount で計算
                if (overflowsLong(numSum, bd)) {
                    // overflowsLong returns true whenever either part has fewer than two trailing
                    // zero bits. So 1/2 + 1/3 (sum 5 over 6) takes this route and comes back from
                    // BigAmount as the LongAmount 5/6, while 1/4 + 1/4 (8 over 16) stays here.
                    return this.toBig().add(other);
                }

                // The unreduced pair is passed as is because the constructor reduces it; 8/16 ends
                // as 1/2.
                return new LongAmount(numSum, bd);
            } catch (ArithmeticException e) {
                // long に収まらない場合は BigAmount で計算
                return this.toBig().add(other);
            }
        }
        // 型混合の場合は BigAmount に処理
        return this.toBig().add(other);
    }

    @Override
    public Amount subtract(Amount other) {
        if (other instanceof LongAmount lo) {
            try {
                long ad = Math.multiplyExact(numerator, lo.denominator);
                long bc = Math.multiplyExact(lo.numerator, denominator);
                long bd = Math.multiplyExact(denominator, lo.denominator);
                long numDiff = Math.subtractExact(ad, bc);
                if (overflowsLong(numDiff, bd)) {
                    return this.toBig().subtract(other);
                }
                return new LongAmount(numDiff, bd);
            } catch (ArithmeticException e) {
                return this.toBig().subtract(other);
            }
        }
        return this.toBig().subtract(other);
    }

    @Override
    public Amount multiply(Amount other) {
        if (other instanceof LongAmount lo) {
            try {
                long numProd = Math.multiplyExact(numerator, lo.numerator);
                long denProd = Math.multiplyExact(denominator, lo.denominator);
                if (overflowsLong(numProd, denProd)) {
                    return this.toBig().multiply(other);
                }
                // For example, 1/4 * 4/3 gives 4 over 12, which passes overflowsLong and is
                // reduced here to 1/3.
                return new LongAmount(numProd, denProd);
            } catch (ArithmeticException e) {
                return this.toBig().multiply(other);
            }
        }
        return this.toBig().multiply(other);
    }

    @Override
    public Amount divide(Amount other) {
        // ゼロ除算チェック
        if (other.isZero()) {
            // Thrown before the try, so it reaches the caller unchanged instead of being caught
            // below and retried through BigAmount.
            throw new ArithmeticException("[Amount] ゼロ除算");
        }
        if (other instanceof LongAmount lo) {
            try {
                // (a/b) / (c/d) = (ad) / (bc)
                long numDiv = Math.multiplyExact(numerator, lo.denominator);
                // denDiv takes the divisor's sign; both the constructor and
                // BigAmount.downgradeOrNew move it to the numerator, so (1/2)/(-1/3) ends as -3/2.
                long denDiv = Math.multiplyExact(denominator, lo.numerator);
                if (overflowsLong(numDiv, denDiv)) {
                    return this.toBig().divide(other);
                }
                return new LongAmount(numDiv, denDiv);
            } catch (ArithmeticException e) {
                return this.toBig().divide(other);
            }
        }
        return this.toBig().divide(other);
    }

    @Override
    public Amount negate() {
        // In long arithmetic, -Long.MIN_VALUE wraps back to Long.MIN_VALUE, so this one value is
        // negated as a BigInteger and stays a BigAmount holding 2^63.
        if (numerator == Long.MIN_VALUE) {
            return this.toBig().negate();  // long範囲外になる場合はBig化
        }
        return new LongAmount(-numerator, denominator);
    }

    @Override
    public Amount abs() {
        // A Long.MIN_VALUE numerator goes through negate and so yields a BigAmount.
        return numerator >= 0 ? this : negate();
    }

    @Override
    public int compareTo(Amount other) {
        if (other instanceof LongAmount lo) {
            try {
                // (a/b) vs (c/d) は ad vs bc （分母は常に正なので）
                long ad = Math.multiplyExact(numerator, lo.denominator);
                long bc = Math.multiplyExact(lo.numerator, denominator);
                return Long.compare(ad, bc);
            } catch (ArithmeticException e) {
                // An overflowing cross product falls back to exact BigInteger comparison instead
                // of comparing wrapped values.
                return this.toBig().compareTo(other);
            }
        }
        return this.toBig().compareTo(other);
    }

    @Override
    public BigInteger floor() {
        // Java long division truncates toward zero, so only negative non-integers need adjusting;
        // e.g. -7/2 gives div -3 and remainder -1, floored to -4.
        if (denominator == 1) return BigInteger.valueOf(numerator);
        if (numerator >= 0) {
            return BigInteger.valueOf(numerator / denominator);
        }
        // 負数: -∞方向に丸める
        long div = numerator / denominator;
        // 余剰が0でなければ-1
        return (numerator % denominator == 0) ? BigInteger.valueOf(div) : BigInteger.valueOf(div - 1);
    }

    @Override
    public BigInteger ceil() {
        // For example, 7/2 gives 3 with remainder 1, rounded up to 4, while -7/2 truncates to -3,
        // which is already the ceiling.
        if (denominator == 1) return BigInteger.valueOf(numerator);
        if (numerator >= 0) {
            // 正数: 余剰があれば+1
            long div = numerator / denominator;
            return (numerator % denominator == 0) ? BigInteger.valueOf(div) : BigInteger.valueOf(div + 1);
        }
        // 負数: +∞方向（0方向）に丸める = 切り捨て
        return BigInteger.valueOf(numerator / denominator);
    }

    /**
     * LongAmount を BigAmount に変換する。
     */
    private BigAmount toBig() {
        // The BigAmount constructor normalizes again, which leaves an already reduced pair
        // unchanged.
        return new BigAmount(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
    }

    /**
     * BigAmount で計算するかの簡易判定。
     * 分母が0、または分子・分母のいずれかの末尾ゼロビットが2未満なら true
     */
    private static boolean overflowsLong(long num, long den) {
        if (den == 0) return true;
        // 分子が0なら分母は問わない
        if (num == 0) return false;
        // Both parts are tested by absolute value: num 5 (binary 101) has no trailing zero bits
        // and gives true, while num 8 and den 16 have three and four and give false.
        return Long.numberOfTrailingZeros(Math.abs(num)) < 2 || Long.numberOfTrailingZeros(Math.abs(den)) < 2;
    }

    /**
     * GCD 計算（ユークリッド互除法）。
     * 既約形への正規化に使用
     */
    private static long gcd(long a, long b) {
        // Each step keeps gcd(a, b) unchanged; e.g. gcd(12, 18) passes through (18, 12), (12, 6)
        // and (6, 0), then returns 6.
        while (b != 0) {
            long t = b;
            b = a % b;
            a = t;
        }
        return a;
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
