/*
 * Builds the DER parts of an ECDSA signature from its raw halves: each half becomes an INTEGER,
 * and concatenate joins the pieces in order.
 */
package app.handlers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * Pieces of DER encoding used to turn a raw ECDSA signature into a DER one.
 */
public class DerEncoder
{
	/** The DER SEQUENCE tag; the caller puts the length and the content after it. */
	public static final byte[] ZERO_BYTES = new byte[] {0x30};

	/** A DER INTEGER holding the unsigned big-endian value. */
	public static byte[] toDerInteger(byte[] value)
	{
		try
		{
			// Signum 1 reads the bytes as non-negative, so a value whose top bit is set gets a
			// 0x00 pad: {0x80} encodes as 02 02 00 80.
			return new ASN1Integer(new BigInteger(1, value)).getEncoded();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static byte[] concatenate(List<byte[]> parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
		{
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
