/*
 * Wraps an ERational and forwards each call to it; denominator and unsignedNumerator are read once
 * at construction, while getNumerator builds a signed wrapper per call.
 */
package numbers;

import com.upokecenter.numbers.ERational;

/**
 * Stand-in for the shrunk library's arbitrary-precision fraction; hands on to ERational.
 */
public class RationalValue
{
	public final ERational value;
	public final IntegerValue denominator;
	public final IntegerValue unsignedNumerator;

	public RationalValue(ERational value)
	{
		this.value = value;
		denominator = new IntegerValue(value.getDenominator());
		unsignedNumerator = new IntegerValue(value.getUnsignedNumerator());
	}

	public static RationalValue fromInteger(IntegerValue integer)
	{
		return new RationalValue(ERational.FromEInteger(integer.value));
	}

	public static RationalValue fromDecimal(DecimalValue decimal)
	{
		return new RationalValue(ERational.FromEDecimal(decimal.value));
	}

	public IntegerValue getNumerator()
	{
		return new IntegerValue(value.getNumerator());
	}

	public boolean isFinite()
	{
		return value.isFinite();
	}

	public boolean isZero()
	{
		return value.isZero();
	}

	public boolean isNegative()
	{
		return value.isNegative();
	}

	public boolean isNaN()
	{
		return value.IsNaN();
	}

	public boolean isSignalingNaN()
	{
		return value.IsSignalingNaN();
	}

	public boolean isPositiveInfinity()
	{
		return value.IsPositiveInfinity();
	}

	public boolean isNegativeInfinity()
	{
		return value.IsNegativeInfinity();
	}

	public int signum()
	{
		return value.signum();
	}

	/** The integer part, with the fraction cut off. */
	public IntegerValue toIntegerTruncated()
	{
		return new IntegerValue(value.ToEInteger());
	}

	public DecimalValue toDecimalValue(RoundingContext rounding)
	{
		return new DecimalValue(value.ToEDecimal(RoundingContext.of(rounding)));
	}
}
