package numbers;

import com.upokecenter.numbers.EFloat;

/**
 * Stand-in for the shrunk library's arbitrary-precision binary float; hands on to EFloat.
 */
public class IntervalValue
{
	public static final IntervalValue ZERO = new IntervalValue(EFloat.Zero);
	public static final IntervalValue NEGATIVE_ZERO = new IntervalValue(EFloat.NegativeZero);
	public static final IntervalValue POSITIVE_INFINITY = new IntervalValue(EFloat.PositiveInfinity);
	public static final IntervalValue NEGATIVE_INFINITY = new IntervalValue(EFloat.NegativeInfinity);

	public final EFloat value;

	public IntervalValue(EFloat value)
	{
		this.value = value;
	}

	public static IntervalValue fromInteger(IntegerValue integer)
	{
		return new IntervalValue(EFloat.FromEInteger(integer.value));
	}

	public static IntervalValue createNaN(IntegerValue diagnostic, boolean signaling, boolean negative,
			RoundingContext rounding)
	{
		return new IntervalValue(EFloat.CreateNaN(diagnostic.value, signaling, negative, RoundingContext.of(rounding)));
	}

	public boolean isNaN()
	{
		return value.IsNaN();
	}

	/** Divides exactly when rounding is null, giving NaN where the quotient does not end in binary. */
	public IntervalValue divide(IntervalValue divisor, RoundingContext rounding)
	{
		return new IntervalValue(value.Divide(divisor.value, RoundingContext.of(rounding)));
	}

	public IntervalValue roundToPrecision(RoundingContext rounding)
	{
		return new IntervalValue(value.RoundToPrecision(RoundingContext.of(rounding)));
	}
}
