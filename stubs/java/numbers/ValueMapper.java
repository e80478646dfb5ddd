package numbers;

/**
 * Stand-in for the shrunk library's number checks: range checks, whole-number tests and the sign.
 */
public interface ValueMapper
{
	long toLongExact(Object value);

	int toIntInRange(Object value, int min, int max);

	boolean isWithinRange(Object value);

	boolean isIntegral(Object value);

	int precision(Object value);
}
