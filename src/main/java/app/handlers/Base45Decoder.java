/*
 * Reads three characters at a time as a base-45 number, least significant digit first, and writes
 * it as two big-endian bytes. A final pair of characters becomes one byte. For example, "BB8"
 * gives 11 + 11·45 + 8·2025 = 16706 = 0x4142, written as the bytes 0x41 0x42.
 */
package app.handlers;

import java.io.ByteArrayOutputStream;

/**
 * Base45 decoding (RFC 9285).
 */
public class Base45Decoder
{
	public static final Base45Decoder instance = new Base45Decoder();

	private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

	public byte[] decode(String text)
	{
		// A single leftover character cannot hold a byte, so lengths of the form 3n+1 are
		// rejected. An empty string gives an empty array.
		if (text.length() % 3 == 1)
		{
			throw new IllegalArgumentException("Invalid Base45 length");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i += 3)
		{
			int count = Math.min(3, text.length() - i);
			int value = 0;
			int factor = 1;
			for (int j = 0; j < count; j++)
			{
				int digit = ALPHABET.indexOf(text.charAt(i + j));
				if (digit < 0)
				{
					throw new IllegalArgumentException("Invalid Base45 character");
				}
				value += digit * factor;
				factor *= 45;
			}
			if (count == 3)
			{
				// Three digits can reach 45³−1 = 91124, so values above 65535 are rejected.
				if (value > 0xFFFF)
				{
					throw new IllegalArgumentException("Invalid Base45 value");
				}
				out.write(value >> 8);
			}
			else if (value > 0xFF)
			{
				// Two digits can reach 2024, so values above 255 are rejected.
				throw new IllegalArgumentException("Invalid Base45 value");
			}
			out.write(value & 0xFF);
		}
		return out.toByteArray();
	}
}
