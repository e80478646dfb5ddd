/*
 * Wraps an EContext; of maps null to null, meaning exact arithmetic.
 */
package numbers;

import com.upokecenter.numbers.EContext;

/**
 * Stand-in for the shrunk library's precision and rounding settings; hands on to EContext.
 */
public class RoundingContext
{
	public static final RoundingContext DECIMAL128 = new RoundingContext(EContext.Decimal128);
	public static final RoundingContext BINARY128 = new RoundingContext(EContext.Binary128);
	public static final RoundingContext UNLIMITED = new RoundingContext(EContext.Unlimited);

	public final EContext context;

	public RoundingContext(EContext context)
	{
		this.context = context;
	}

	public RoundingContext withUnlimitedExponents()
	{
		return new RoundingContext(context.WithUnlimitedExponents());
	}

	static EContext of(RoundingContext rounding)
	{
		return rounding == null ? null : rounding.context;
	}
}
