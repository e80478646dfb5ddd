/*
 * Joins two or three strings; a null argument appears as the text "null".
 */
package support.util;

/**
 * String concatenation helper.
 */
public class TextJoiner
{
	public static String join(String first, String second)
	{
		return first + second;
	}

	public static String join(String a, String b, String c)
	{
		return a + b + c;
	}
}
