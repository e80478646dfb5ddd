/*
 * Fills buffer with printer bytes. Each printText call starts with a reset, the code page, the
 * font and the size commands, then the text word-wrapped to lineLength columns. A large character
 * takes two columns, so a double-size line holds half as many characters. The byte charset follows
 * the table number in codePageCommand[2]. buffer, initCommand and codePageCommand must be set
 * before printing.
 */
package usb;

import java.nio.charset.Charset;

/**
 * Builds the ESC/POS bytes of a receipt. Text tags: {c} centres the following lines, {l} prints large
 * (double width and height), {s} prints small (normal size) again.
 */
public class ReceiptPrinter
{
	public boolean narrowFont;
	public boolean doubleSize;
	public boolean switchMode;
	public boolean cutPaper;
	public int printerType;
	/** Characters on one line in the normal size. */
	public int lineLength;
	public Buffer buffer;
	public byte[] initCommand;
	public byte[] codePageCommand;

	/** The bytes sent to the printer. */
	public static class Buffer
	{
		public byte[] data = new byte[0];

		public void append(byte[] bytes)
		{
			// Copies the whole buffer on every append, so the cost grows with its length.
			data = ByteArrays.concat(new byte[][] {data, bytes});
		}
	}

	/** Appends the text, wrapped at word boundaries to the line length, in the selected code page. */
	public void printText(String text)
	{
		buffer.append(initCommand);
		buffer.append(codePageCommand);
		// ESC M n selects font A (0) or the narrower font B (1).
		buffer.append(new byte[] {27, 77, (byte)(narrowFont ? 1 : 0)});
		buffer.append(sizeCommand());
		Charset charset = Charset.forName(charsetName(codePageCommand[2]));
		StringBuilder line = new StringBuilder();
		int column = 0;
		int index = 0;
		while (index < text.length())
		{
			if (text.startsWith("{c}", index) || text.startsWith("{l}", index) || text.startsWith("{s}", index))
			{
				// Text gathered so far is flushed in the current size before the tag's command, so
				// the change applies only to what follows.
				buffer.append(line.toString().getBytes(charset));
				line.setLength(0);
				char tag = text.charAt(index + 1);
				if (tag == 'c')
				{
					// ESC a 1 turns on centring, which lasts until the printer is reset.
					buffer.append(new byte[] {27, 97, 1});
				}
				else
				{
					doubleSize = tag == 'l';
					buffer.append(sizeCommand());
				}
				index += 3;
				continue;
			}
			char character = text.charAt(index);
			if (character == '\n')
			{
				line.append('\n');
				column = 0;
				index++;
				continue;
			}
			int end = index;
			// A word runs up to a space, newline or '{'. A lone space, or a '{' that starts no
			// tag, is taken as a one-character word.
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n' && text.charAt(end) != '{')
			{
				end++;
			}
			String word = end == index ? String.valueOf(character) : text.substring(index, end);
			int width = doubleSize ? 2 : 1;
			// Wraps before a word that would pass the end: with lineLength 32 at column 30, a
			// 3-letter word moves to a new line. A space at the wrap point is dropped.
			if (column > 0 && column + word.length() * width > lineLength)
			{
				line.append('\n');
				column = 0;
				if (word.equals(" "))
				{
					index++;
					continue;
				}
			}
			// A word longer than a line is cut to one line's worth, and the rest is taken on the
			// next pass: 40 letters at 32 columns give 32, then 8.
			if (word.length() * width > lineLength)
			{
				word = word.substring(0, Math.max(1, lineLength / width));
			}
			line.append(word);
			column += word.length() * width;
			index += word.length();
		}
		// A final newline is added only when the last line has text.
		if (column > 0)
		{
			line.append('\n');
		}
		buffer.append(line.toString().getBytes(charset));
	}

	private byte[] sizeCommand()
	{
		// GS ! n: 0x11 doubles width and height, and 0 is normal size.
		return new byte[] {29, 33, (byte)(doubleSize ? 0x11 : 0)};
	}

	/** The Java charset of an ESC/POS character code table. */
	private static String charsetName(int codePage)
	{
		// Unlisted tables fall back to IBM437.
		switch (codePage)
		{
			case 2:
				return "IBM850";
			case 16:
				return "windows-1252";
			case 17:
				return "IBM866";
			case 18:
				return "IBM852";
			default:
				return "IBM437";
		}
	}
}
