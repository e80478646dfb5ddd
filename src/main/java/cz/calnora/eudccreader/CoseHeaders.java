/*
 * Gives COSE header names their integer labels; KID is label 4.
 */
package cz.calnora.eudccreader;

/**
 * COSE header parameters by their integer labels.
 */
public enum CoseHeaders
{
	KID(4);

	public final int id;

	CoseHeaders(int id)
	{
		this.id = id;
	}
}
