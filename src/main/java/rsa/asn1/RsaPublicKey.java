/*
 * Parses and encodes an RSA public key as an ASN.1 sequence of modulus and public exponent.
 * CertificateVerifier uses it to turn certificate key bits into a KeyFactory spec.
 */
package rsa.asn1;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class RsaPublicKey extends ASN1Object
{
    public BigInteger modulus;
    public BigInteger publicExponent;
    
    public RsaPublicKey(ASN1Sequence seq)
    {
        // Exactly two elements are accepted, and any other count throws IllegalArgumentException.
        if (seq.size() != 2)
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());

        // Elements are read in order, so the modulus must come first and the exponent second.
        Enumeration en = seq.getObjects();

        // both values are read as unsigned magnitudes
        modulus = new BigInteger(1, ASN1Integer.getInstance(en.nextElement()).getValue().toByteArray());
        publicExponent = new BigInteger(1, ASN1Integer.getInstance(en.nextElement()).getValue().toByteArray());
    }

    // Encodes modulus and exponent as a DER sequence.
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Writes the fields back in the same order the constructor reads them.
        ASN1EncodableVector v = new ASN1EncodableVector(2);

        v.add(new ASN1Integer(modulus));
        v.add(new ASN1Integer(publicExponent));

        return new DERSequence(v);
    }
}
