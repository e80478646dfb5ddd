/*
 * Appends String.format output to the given builder, changing it in place, and returns the whole
 * text.
 */
package app.handlers;

public class StringFormatter
{
	/** The builder's text followed by the formatted text. */
	public static String format(String format, Object[] args, StringBuilder builder)
	{
		builder.append(String.format(format, args));
		return builder.toString();
	}
}
