/*
 * Checks the exact rational Amount type: fractions reduce with the sign on the numerator, values
 * past long promote to BigAmount and narrow back to LongAmount once they fit, zero denominators
 * and division by zero throw ArithmeticException, floor and ceil round toward negative and
 * positive infinity, and values round-trip through NBT and a serial string. IBigItemStack tests
 * cover conversion to capped vanilla stacks and saving with the stack's tag.
 */
package com.fensavan.api;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.TestItems;
import com.fensavan.api.amount.Amount;
import com.fensavan.api.amount.BigAmount;
import com.fensavan.api.amount.IBigItemStack;
import com.fensavan.api.amount.LongAmount;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AmountTest {

    @Test
    void fractionsReduceAndCrossIntoBigAndBack() {
        assertEquals(Amount.of(3, 4), Amount.of(1, 2).add(Amount.of(1, 4)));
        // 2/-4 reduces to -1/2: the common factor 2 is removed and the sign moves to the
        // numerator.
        assertEquals(Amount.of(-1, 2), Amount.of(2, -4));
        // Long.MAX_VALUE + 1 = 2^63 no longer fits a long, so the sum is a BigAmount.
        Amount big = Amount.of(Long.MAX_VALUE).add(Amount.ONE);
        assertInstanceOf(BigAmount.class, big);
        assertEquals(BigInteger.TWO.pow(63), big.floor());
        // Subtracting one gives Long.MAX_VALUE again, which fits, so the result narrows to
        // LongAmount.
        assertInstanceOf(LongAmount.class, big.subtract(Amount.ONE));
        // -Long.MIN_VALUE is 2^63, which overflows long, so negation must promote too.
        assertInstanceOf(BigAmount.class, Amount.of(Long.MIN_VALUE).negate());
        assertEquals(Amount.of(1, 6), Amount.of(1, 2).multiply(Amount.of(1, 3)));
        // (1/2) ÷ (1/3) = 3/2.
        assertEquals(Amount.of(3, 2), Amount.of(1, 2).divide(Amount.of(1, 3)));
        assertTrue(big.isGreaterThan(Amount.of(Long.MAX_VALUE)));
        assertTrue(Amount.of(1, 3).isLessThan(Amount.of(1, 2)));
    }

    @Test
    void zeroDenominatorAndDivisionByZeroAreRefused() {
        assertThrows(ArithmeticException.class, () -> Amount.of(1, 0));
        assertThrows(ArithmeticException.class, () -> Amount.ONE.divide(Amount.ZERO));
        assertThrows(ArithmeticException.class, () -> BigAmount.of(BigInteger.ONE, BigInteger.ZERO));
    }

    @Test
    void floorAndCeilRoundTowardTheirInfinities() {
        // -7/2 = -3.5: floor goes down to -4, ceil up to -3; 7/2 = 3.5 ceils to 4.
        assertEquals(BigInteger.valueOf(-4), Amount.of(-7, 2).floor());
        assertEquals(BigInteger.valueOf(-3), Amount.of(-7, 2).ceil());
        assertEquals(BigInteger.valueOf(4), Amount.of(7, 2).ceil());
        // (2^70 + 1)/2 cannot reduce as the numerator is odd; negated it is -(2^69 + 0.5), whose
        // floor is -2^69 - 1, so BigAmount also rounds downward.
        Amount bigHalf = Amount.of(BigInteger.TWO.pow(70).add(BigInteger.ONE), BigInteger.TWO).negate();
        assertEquals(BigInteger.TWO.pow(69).negate().subtract(BigInteger.ONE), bigHalf.floor());
        // toLong gives the floor, -4, not truncation toward zero, which would give -3.
        assertEquals(-4, Amount.of(-7, 2).toLong());
    }

    @Test
    void displayShortensLongIntegersAndShowsFractions() {
        assertEquals("123456789012", Amount.of(123456789012L).toDisplayString());
        // The 12-digit value prints in full, while this 13-digit one is shortened to four
        // significant digits in E notation.
        assertEquals("1.235E+12", Amount.of(1234567890123L).toDisplayString());
        // A fraction prints as n/d, two spaces, then ≈ and six decimals in parentheses.
        assertEquals("1/3  (≈0.333333)", Amount.of(1, 3).toDisplayString());
    }

    @Test
    void nbtAndStringFormsRoundTrip() {
        // -10^30/7 exceeds long, so this round trip covers the BigAmount form.
        Amount big = Amount.of(BigInteger.TEN.pow(30).negate(), BigInteger.valueOf(7));
        assertEquals(big, Amount.fromNbt(big.toNbt()));
        assertEquals(Amount.of(-3, 4), Amount.fromSerialString(Amount.of(-3, 4).toSerialString()));
        // Surrounding spaces are trimmed and a bare integer parses as a whole amount.
        assertEquals(Amount.of(5), Amount.fromSerialString(" 5 "));
        assertThrows(ArithmeticException.class, () -> Amount.fromSerialString("1/0"));
        // Two slashes are a format error, unlike a zero denominator, which is arithmetic.
        assertThrows(NumberFormatException.class, () -> Amount.fromSerialString("1/2/3"));
    }

    @Test
    void bigItemStackConvertsAndSavesWithItsTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("owner", "alex");
        ItemStack vanilla = new ItemStack(TestItems.COBBLESTONE, 10);
        vanilla.m_41751_(tag);
        // 201/2 = 100.5 items carrying the tag.
        IBigItemStack big = IBigItemStack.of(vanilla).withCount(Amount.of(201, 2));

        // With a limit of 1000 and 100.5 items, the stack holds 64, the smallest cap among
        // floor(100.5) = 100, the limit and the item's stack size.
        ItemStack back = big.toVanillaStack(1000);
        assertEquals(64, back.m_41613_());
        assertEquals(tag, back.m_41783_());
        // A limit of 30 is below the other caps, so 30.
        assertEquals(30, big.toVanillaStack(30).m_41613_());
        // Half a pickaxe floors to zero items.
        assertTrue(IBigItemStack.of(TestItems.PICKAXE, Amount.of(1, 2)).toVanillaStack(5).m_41619_());

        IBigItemStack loaded = IBigItemStack.fromNbt(big.toNbt());
        assertTrue(loaded.isSameItem(big));
        assertEquals(Amount.of(201, 2), loaded.getCount());
        // The untagged cobblestone is not the same item as the tagged one.
        assertFalse(loaded.isSameItem(IBigItemStack.of(TestItems.COBBLESTONE, 1)));
        // A negative count makes the stack empty.
        assertTrue(IBigItemStack.of(TestItems.COBBLESTONE, -1).isEmpty());
    }
}
