package androidx.appcompat.widget;

import java.io.IOException;

/**
 * Stand-in for the shrunk library's character output that WidgetUtils.writeBase64 writes into
 * one char at a time; it hands each char on to an Appendable.
 */
public class z_2
{
	private final Appendable out;

	public z_2(Appendable out)
	{
		this.out = out;
	}

	/** Appends one char. */
	public void n(char c) throws IOException
	{
		out.append(c);
	}
}
