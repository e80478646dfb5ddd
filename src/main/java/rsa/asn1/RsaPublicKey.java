package rsa.asn1;

import asn1.Asn1Integer;
import asn1.Asn1Object;
import asn1.Asn1Primitive;
import asn1.Asn1Sequence;
import asn1.Asn1Vector;
import asn1.DerSequence;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Wraps an RSA public key as a two-element ASN.1 sequence: modulus first, then public exponent.
 */
public class RsaPublicKey extends Asn1Object
{
    public BigInteger modulus;
    public BigInteger publicExponent;
    
    public RsaPublicKey(Asn1Sequence seq)
    {
        // Exactly two elements are accepted, and their order is fixed as modulus, exponent.
        if (seq.size() != 2)
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());

        Enumeration en = seq.getObjects();

        // both values are read as unsigned magnitudes
        modulus = new BigInteger(1, Asn1Integer.getInstance(en.nextElement()).bytes);
        // Signum 1 keeps a value with its top bit set positive.
        publicExponent = new BigInteger(1, Asn1Integer.getInstance(en.nextElement()).bytes);
    }

    // Encodes modulus and exponent as a DER sequence.
    @Override
    public Asn1Primitive toASN1Primitive()
    {
        Asn1Vector v = new Asn1Vector(2);

        // The order must match the constructor so a round trip gives the same key.
        v.add(new Asn1Integer(modulus));
        v.add(new Asn1Integer(publicExponent));

        return new DerSequence(v);
    }
}
