package numbers;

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
