/*
 * Checks how TypeAdapter converts integer, decimal and rational values. It covers exact conversion
 * to long and to an int within inclusive bounds, integrality and range checks, and conversion
 * between numeric forms with their precision. Three adapters are used: two built through the
 * constructor and one from WidgetUtils.createDefaultBuffer, which handles the rationals.
 */
package shapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.text.WidgetUtils;

import com.upokecenter.numbers.EDecimal;
import com.upokecenter.numbers.EFloat;
import com.upokecenter.numbers.EInteger;
import com.upokecenter.numbers.ERational;

import org.junit.Test;

import numbers.DecimalValue;
import numbers.IntegerValue;
import numbers.IntervalValue;
import numbers.RationalValue;

public class TypeAdapterTest
{
	private static DecimalValue dec(String s)
	{
		return new DecimalValue(EDecimal.FromString(s));
	}

	@Test
	public void numberKinds()
	{
		TypeAdapter ints = new TypeAdapter(8);
		// 2^63, one past Long.MAX_VALUE, so exact conversion throws and isIntegral reports false.
		IntegerValue big = new IntegerValue(EInteger.FromString("9223372036854775808"));
		assertEquals(42L, ints.toLongExact(IntegerValue.fromInt(42)));
		assertThrows(ArithmeticException.class, () -> ints.toLongExact(big));
		// Bounds are inclusive: 5 passes for 0..5 and 6 throws.
		assertEquals(5, ints.toIntInRange(IntegerValue.fromInt(5), 0, 5));
		assertThrows(ArithmeticException.class, () -> ints.toIntInRange(IntegerValue.fromInt(6), 0, 5));
		assertFalse(ints.isIntegral(big));

		TypeAdapter decs = new TypeAdapter(9);
		// The fraction is dropped: 2.5 gives 2, which still fits under the upper bound 2 on the
		// next line.
		assertEquals(2L, decs.toLongExact(dec("2.5")));
		assertEquals(2, decs.toIntInRange(dec("2.5"), 0, 2));
		// 1E21 lies beyond the long range and NaN has no integer value; both throw rather than
		// clamp.
		assertThrows(ArithmeticException.class, () -> decs.toLongExact(dec("1E21")));
		assertThrows(ArithmeticException.class, () -> decs.toLongExact(dec("NaN")));
		// 2.5 is rejected while 12E3, the whole number 12000, is accepted.
		assertFalse(decs.isWithinRange(dec("2.5")));
		assertTrue(decs.isWithinRange(dec("12E3")));
		assertEquals(2, decs.precision(dec("NaN")));
		assertEquals(0, decs.toFraction(dec("2.5")).value.compareTo(ERational.Create(5, 2)));

		TypeAdapter rats = WidgetUtils.createDefaultBuffer();
		RationalValue third = new RationalValue(ERational.Create(1, 3));
		// 7/3 is 2 plus 1/3, so it becomes 2; on the next lines that 2 is below the lower bound 3
		// and throws.
		assertEquals(2L, rats.toLongExact(new RationalValue(ERational.Create(7, 3))));
		assertThrows(ArithmeticException.class, () -> rats.toLongExact(new RationalValue(ERational.PositiveInfinity)));
		assertThrows(ArithmeticException.class, () -> rats.toIntInRange(new RationalValue(ERational.Create(7, 3)), 3, 5));
		// 6/3 reduces to the whole number 2 and passes; 7/3 does not.
		assertTrue(rats.isWithinRange(new RationalValue(ERational.Create(6, 3))));
		assertFalse(rats.isWithinRange(new RationalValue(ERational.Create(7, 3))));
		// 1/3 has no finite decimal form, so the conversion rounds it to a 34-digit mantissa.
		assertEquals(34, rats.toDecimal(third).value.getUnsignedMantissa().toString().length());
		assertEquals(0, rats.toRange(new RationalValue(ERational.Create(1, 4))).value.compareTo(EFloat.FromString("0.25")));
		// 1/3 in binary is likewise rounded, to a 113-bit mantissa, while 1/4 above converts
		// exactly to 0.25.
		assertEquals(113, rats.toRange(third).value.getUnsignedMantissa().GetUnsignedBitLengthAsInt64());
		// Negative zero maps to the shared constant, so its sign survives.
		assertSame(IntervalValue.NEGATIVE_ZERO, rats.toRange(new RationalValue(ERational.NegativeZero)));

		// Copying from index 1 yields the two bytes {2, 3}.
		assertArrayEquals(new byte[]{2, 3}, rats.sliceCopy(new byte[]{1, 2, 3, 4}, 1, 2));
	}
}
