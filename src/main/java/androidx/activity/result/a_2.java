/*
 * Starts a new StringBuilder that holds the given text, ready for appending.
 */
package androidx.activity.result;

public class a_2
{
	public static StringBuilder a(String text)
	{
		return new StringBuilder(text);
	}
}
