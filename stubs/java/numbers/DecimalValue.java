/*
 * Wraps an EDecimal and forwards each call to it, boxing results in the matching wrapper types.
 */
package numbers;

import com.upokecenter.numbers.EDecimal;

/**
 * Stand-in for the shrunk library's arbitrary-precision decimal; hands on to EDecimal.
 */
public class DecimalValue implements Comparable<DecimalValue>
{
	public final EDecimal value;

	public DecimalValue(EDecimal value)
	{
		this.value = value;
	}

	public static DecimalValue fromInteger(IntegerValue integer)
	{
		return new DecimalValue(EDecimal.FromEInteger(integer.value));
	}

	public boolean isFinite()
	{
		return value.isFinite();
	}

	public boolean isZero()
	{
		return value.isZero();
	}

	public boolean isNaN()
	{
		return value.IsNaN();
	}

	public int signum()
	{
		return value.signum();
	}

	public IntegerValue getExponent()
	{
		return new IntegerValue(value.getExponent());
	}

	/** The integer part, with the fraction cut off. */
	public IntegerValue toIntegerTruncated()
	{
		return new IntegerValue(value.ToEInteger());
	}

	public IntervalValue toIntervalValue(RoundingContext rounding)
	{
		return new IntervalValue(value.ToEFloat(RoundingContext.of(rounding)));
	}

	@Override
	public int compareTo(DecimalValue other)
	{
		return value.compareTo(other.value);
	}
}
