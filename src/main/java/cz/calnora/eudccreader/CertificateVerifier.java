/*
 * Checks a COSE_Sign1 signature against a certificate and copies the certificate's subject and
 * issuer details into a DccPayload. verifySignature decodes the four-element CBOR array and
 * rebuilds the structure that was signed. It reads the algorithm from header key 1 and then
 * verifies with ECDSA or RSA-PSS over SHA-256. fillCertificateInfo reads each X.500 attribute
 * through getNameValue. The class keeps no fields, so the methods share no state.
 */
package cz.calnora.eudccreader;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.upokecenter.cbor.CBORObject;

import app.handlers.DerEncoder;


import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import rsa.asn1.RsaPublicKey;

import org.bouncycastle.asn1.x500.X500Name;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class CertificateVerifier
{
    public final String getNameValue(X500Name name, ASN1ObjectIdentifier oid) 
    {
        try {
            // Takes the first value of the requested attribute. If the attribute is absent, or
            // reading it throws for any other reason, the method returns "" instead.
            return IETFUtils.valueToString(name.getRDNs(oid)[0].getFirst().getValue());
            }
        catch (Exception e) {
            //nothing
        }
        return "";
    }
    
    
    public final void fillCertificateInfo(X509Certificate cert, DccPayload dcc)
    {
        try
        {
            // A fresh CertificateInfo replaces the old one. If a later step throws, the fields set
            // before it keep their values and the rest stay null or 0.
            dcc.certificate = new DccPayload.CertificateInfo();
            X500Name subj = new X500Name(cert.getSubjectX500Principal().getName());
            X500Name issuer = new X500Name(cert.getIssuerX500Principal().getName());

            dcc.certificate.country = getNameValue(subj, BCStyle.C);
            dcc.certificate.organization = getNameValue(subj, BCStyle.O);
            dcc.certificate.commonName = getNameValue(subj, BCStyle.CN);
            dcc.certificate.organizationalUnit = getNameValue(subj, BCStyle.OU);
            dcc.certificate.notBefore = cert.getNotBefore().getTime();
            dcc.certificate.notAfter = cert.getNotAfter().getTime();

            // Joins country, organization and unit with ", ". Any missing parts stay empty, so an
            // issuer with none of them gives ", , ".
            dcc.certificate.issuer = getNameValue(issuer, BCStyle.C) + ", " + getNameValue(issuer, BCStyle.O) + ", " + getNameValue(issuer, BCStyle.OU);
            // The serial number is written in lowercase hex, so 255 becomes "ff".
            dcc.certificate.serialNumber = cert.getSerialNumber().toString(16);
        }
        catch (Exception e) {
            //nothing
        }

    }
    

    
    public final boolean verifySignature(byte[] data, X509Certificate cert) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
	{
		boolean valid = false;		
		PublicKey key = cert.getPublicKey();
		CBORObject seq = CBORObject.DecodeFromBytes(data);

		// The array holds, in order, the protected header bytes (0), the unprotected header map
		// (1), the payload (2) and the signature (3).
		byte[] sign = seq.get(3).GetByteString();
		byte[] dataSign = seq.get(0).GetByteString();
		CBORObject dataHeads = seq.get(1);
		byte[] dataBody = seq.get(2).GetByteString();
	
		// Builds the Sig_structure ["Signature1", protected header, empty external data, payload]
		// as COSE defines it. Its CBOR encoding is the data the signature covers.
		CBORObject seqForSign = CBORObject.NewArray();
		seqForSign.Add("Signature1");
		seqForSign.Add(dataSign);
		seqForSign.Add(new byte[] {});
		seqForSign.Add(dataBody);

		byte[] dataToVerify = seqForSign.EncodeToBytes();
		int algo = -7;
			
		try
		{
			// The algorithm id is read first from the protected header. If that header cannot be
			// decoded, for example because it is empty, the id is read from the unprotected map.
			CBORObject seq2 = CBORObject.DecodeFromBytes(dataSign);
			algo = seq2.get(1).AsInt32();
		}
		catch (Exception e)
		{
			algo = dataHeads.get(1).AsInt32();
		}

		// An algorithm id other than -7 or -37 matches no case, so the method returns false.
		switch (algo)
		{		
		case -7:
			// ECDSA: the raw r|s signature is re-encoded as a DER sequence
			if (sign == null || sign.length == 0 || sign.length % 2 != 0)
				return false;
			// The raw signature is r followed by s, each of equal length. A 64-byte signature
			// splits into r = bytes 0–31 and s = bytes 32–63.
			int len = sign.length / 2;
				
			byte[] re = Arrays.copyOfRange(sign, 0, len);
			byte[] se = Arrays.copyOfRange(sign, len, sign.length);
				
			List<byte[]> content = new ArrayList<byte[]>();
			content.add(DerEncoder.toDerInteger(re));
			content.add(DerEncoder.toDerInteger(se));
			byte[] ecSignature = DerEncoder.concatenate(content);
			
			List<byte[]> seqContent = new ArrayList<byte[]>();
			seqContent.add(DerEncoder.ZERO_BYTES);
			
			byte[] len2 = null; 
			// The DER length is one byte up to 127, 0x81 plus one byte below 256, and 0x82 plus
			// two bytes below 65536. For example, 200 gives 0x81 0xC8 and 300 gives 0x82 0x01
			// 0x2C.
			if (ecSignature.length <= 127) len2 = new byte[] { (byte) ecSignature.length };
			else if (ecSignature.length < 256) len2 =  new byte[] { (byte) 0x81, (byte) ecSignature.length };
			else if (ecSignature.length < 65536) len2 = new byte[] { (byte) 0x82, (byte) (ecSignature.length >> 8), (byte) ecSignature.length };
			else return false;
			seqContent.add(len2);
			seqContent.add(ecSignature);
			
			byte[] signature = DerEncoder.concatenate(seqContent);
			
			// SHA256withECDSA expects a DER-encoded signature, which is why the raw r|s pair was
			// re-encoded above.
			Signature sig = Signature.getInstance("SHA256withECDSA");
			sig.initVerify(key);
			sig.update(dataToVerify);
			valid = sig.verify(signature);
			break;

		case -37:
			SubjectPublicKeyInfo keyWrapper = null;
			Object keyz = cert.getPublicKey().getEncoded();
			if (keyz instanceof SubjectPublicKeyInfo)
				keyWrapper = (SubjectPublicKeyInfo) keyz;
			else if (keyz != null)
				keyWrapper = new SubjectPublicKeyInfo(ASN1Sequence.getInstance((byte[])keyz));

			// Takes the bit string that holds the RSA key from the certificate's
			// SubjectPublicKeyInfo.
			ASN1BitString k = keyWrapper.getPublicKeyData();
			byte keyz2[] = k.getBytes();
			if(keyz2.length != 0)
			{
				keyz2 = org.bouncycastle.util.Arrays.clone(keyz2);
				int i10 = keyz2.length - 1;
				byte ai = keyz2[i10];
				// Clears the unused pad bits at the end of the bit string. With 0 pad bits the
				// byte is unchanged, and with 3 pad bits its low three bits are cleared.
				keyz2[i10] = (byte)((255 << k.getPadBits()) & ai);
			}
	        Object o = keyz2;	
			RsaPublicKey rsaPubKey = (o instanceof RsaPublicKey) ? (RsaPublicKey) o : new RsaPublicKey(ASN1Sequence.getInstance(keyz2));
				
			// The key is rebuilt from modulus and exponent through KeyFactory and is then used to
			// verify the RSA-PSS signature directly.
			RSAPublicKeySpec keyspec = new RSAPublicKeySpec(rsaPubKey.modulus, rsaPubKey.publicExponent);
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(keyspec);
				
			Signature rsaSignature = Signature.getInstance("SHA256withRSA/PSS");
			rsaSignature.initVerify(pubKey);
			rsaSignature.update(dataToVerify);
			valid = rsaSignature.verify(sign);
			break;
		}
			
		return valid;
	}
}
