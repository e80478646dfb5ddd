package l2;

import w4.DecimalValue;
import w4.IntegerValue;
import w4.IntervalValue;
import w4.RationalValue;

/**
 * Stand-in for the shrunk library's number conversions: one number object as each number type.
 */
public interface ValueSource
{
	DecimalValue toDecimal(Object value);

	IntegerValue toInteger(Object value);

	RationalValue toFraction(Object value);

	IntervalValue toRange(Object value);
}
