/*
 * Starts a StringBuilder holding two strings joined, ready for further appends.
 */
package support.util;

public class TextBuilder
{
	/** A builder holding first followed by second. */
	public static StringBuilder start(String first, String second)
	{
		StringBuilder builder = new StringBuilder(first);
		builder.append(second);
		return builder;
	}
}
