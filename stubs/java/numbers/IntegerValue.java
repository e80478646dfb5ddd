/*
 * Wraps an EInteger and forwards each call to it; toIntValue and toLongValue use the checked
 * conversions, so out-of-range values throw.
 */
package numbers;

import com.upokecenter.numbers.EInteger;

/**
 * Stand-in for the shrunk library's arbitrary-precision integer; hands on to EInteger.
 */
public class IntegerValue implements Comparable<IntegerValue>
{
	public final EInteger value;

	public IntegerValue(EInteger value)
	{
		this.value = value;
	}

	public static IntegerValue fromInt(int v)
	{
		return new IntegerValue(EInteger.FromInt32(v));
	}

	public static IntegerValue fromLong(long v)
	{
		return new IntegerValue(EInteger.FromInt64(v));
	}

	public boolean canFitInInt()
	{
		return value.CanFitInInt32();
	}

	public boolean canFitInLong()
	{
		return value.CanFitInInt64();
	}

	public int toIntValue()
	{
		return value.ToInt32Checked();
	}

	public long toLongValue()
	{
		return value.ToInt64Checked();
	}

	public int signum()
	{
		return value.signum();
	}

	public boolean isZero()
	{
		return value.isZero();
	}

	public IntegerValue remainder(IntegerValue divisor)
	{
		return new IntegerValue(value.Remainder(divisor.value));
	}

	@Override
	public int compareTo(IntegerValue other)
	{
		return value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IntegerValue && value.equals(((IntegerValue) other).value);
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}
}
