package cz.calnora.eudccreader;

import asn1.Asn1Sequence;
import asn1.BitString;
import asn1.ObjectIdentifier;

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

import v4.CborObject;

import app.handlers.DerEncoder;

import names.NameStyle;
import names.NameValues;

import rsa.asn1.RsaPublicKey;

import util.ByteArrays;

import x500.DistinguishedName;

import x509.PublicKeyInfo;

public class CertificateVerifier
{
    /**
     * Returns "" when the attribute is absent or cannot be read; only the first matching RDN is
     * used.
     */
    public final String getNameValue(DistinguishedName name, ObjectIdentifier oid) 
    {
        try {
            return NameValues.valueToText(name.getRdns(oid)[0].getFirst().value);
            }
        catch (Exception e) {
            //nothing
        }
        return "";
    }
    
    
    /**
     * Any failure is swallowed, which can leave dcc.certificate partly filled.
     */
    public final void fillCertificateInfo(X509Certificate cert, DccPayload dcc)
    {
        try
        {
            dcc.certificate = new DccPayload.CertificateInfo();
            DistinguishedName subj = new DistinguishedName(cert.getSubjectX500Principal().getName());
            DistinguishedName issuer = new DistinguishedName(cert.getIssuerX500Principal().getName());

            dcc.certificate.country = getNameValue(subj, NameStyle.COUNTRY);
            dcc.certificate.organization = getNameValue(subj, NameStyle.ORGANIZATION);
            dcc.certificate.commonName = getNameValue(subj, NameStyle.COMMON_NAME);
            dcc.certificate.organizationalUnit = getNameValue(subj, NameStyle.ORGANIZATIONAL_UNIT);
            dcc.certificate.notBefore = cert.getNotBefore().getTime();
            dcc.certificate.notAfter = cert.getNotAfter().getTime();

            // Missing parts stay empty, for example "CZ, , " when the issuer has no O or OU.
            dcc.certificate.issuer = getNameValue(issuer, NameStyle.COUNTRY) + ", " + getNameValue(issuer, NameStyle.ORGANIZATION) + ", " + getNameValue(issuer, NameStyle.ORGANIZATIONAL_UNIT);
            // Lowercase hex without leading zeros, for example 255 becomes "ff".
            dcc.certificate.serialNumber = cert.getSerialNumber().toString(16);
        }
        catch (Exception e) {
            //nothing
        }

    }
    

    
    /**
     * data is a COSE_Sign1 array: protected header bytes, unprotected header map, payload,
     * signature.
     */
    public final boolean verifySignature(byte[] data, X509Certificate cert) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
	{
		boolean valid = false;		
		PublicKey key = cert.getPublicKey();
		CborObject seq = CborObject.decodeFromBytes(data);

		byte[] sign = seq.get(3).getByteString();
		byte[] dataSign = seq.get(0).getByteString();
		CborObject dataHeads = seq.get(1);
		byte[] dataBody = seq.get(2).getByteString();
	
		// This rebuilds the COSE Sig_structure that was signed: context "Signature1", protected
		// header, empty external data, payload.
		CborObject seqForSign = CborObject.newArray();
		seqForSign.add("Signature1");
		seqForSign.add(dataSign);
		seqForSign.add(new byte[] {});
		seqForSign.add(dataBody);

		byte[] dataToVerify = seqForSign.encodeToBytes();
		int algo = -7;
			
		// The algorithm is read from the protected header first, then from the unprotected map; if
		// both fail, the exception propagates.
		try
		{
			CborObject seq2 = CborObject.decodeFromBytes(dataSign);
			algo = seq2.get(1).asInt();
		}
		catch (Exception e)
		{
			algo = dataHeads.get(1).asInt();
		}

		// Any algorithm other than these two leaves valid false.
		switch (algo)
		{		
		case -7:
			// ECDSA: the raw r|s signature is re-encoded as a DER sequence
			if (sign == null || sign.length == 0 || sign.length % 2 != 0)
				return false;
			// The raw signature is r followed by s, each half the length: 64 bytes split into two
			// 32-byte integers.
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
			// DER length: up to 127 takes one byte, for example 70 becomes 0x46; 200 becomes 0x81
			// 0xC8; 300 becomes 0x82 0x01 0x2C.
			if (ecSignature.length <= 127) len2 = new byte[] { (byte) ecSignature.length };
			else if (ecSignature.length < 256) len2 =  new byte[] { (byte) 0x81, (byte) ecSignature.length };
			else if (ecSignature.length < 65536) len2 = new byte[] { (byte) 0x82, (byte) (ecSignature.length >> 8), (byte) ecSignature.length };
			else return false;
			seqContent.add(len2);
			seqContent.add(ecSignature);
			
			byte[] signature = DerEncoder.concatenate(seqContent);
			
			Signature sig = Signature.getInstance("SHA256withECDSA");
			sig.initVerify(key);
			sig.update(dataToVerify);
			valid = sig.verify(signature);
			break;

		case -37:
			PublicKeyInfo keyWrapper = null;
			Object keyz = cert.getPublicKey().getEncoded();
			if (keyz instanceof PublicKeyInfo)
				keyWrapper = (PublicKeyInfo) keyz;
			else if (keyz != null)
				keyWrapper = new PublicKeyInfo(Asn1Sequence.getInstance((byte[])keyz));

			BitString k = keyWrapper.keyData;
			// The unused padding bits in the last byte are cleared. With padBits 3 the mask is
			// 0xF8.
			byte keyz2[] = k.bytes;
			if(keyz2.length != 0)
			{
				// The bytes are copied first so the BitString itself is not changed.
				keyz2 = ByteArrays.copy(keyz2);
				int i10 = keyz2.length - 1;
				byte ai = keyz2[i10];
				keyz2[i10] = (byte)((255 << k.padBits) & ai);
			}
	        Object o = keyz2;	
			RsaPublicKey rsaPubKey = (o instanceof RsaPublicKey) ? (RsaPublicKey) o : new RsaPublicKey(Asn1Sequence.getInstance(keyz2));
				
			RSAPublicKeySpec keyspec = new RSAPublicKeySpec(rsaPubKey.modulus, rsaPubKey.publicExponent);
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(keyspec);
				
			// The signature is checked as it stands, with no re-encoding, unlike the ECDSA case.
			Signature rsaSignature = Signature.getInstance("SHA256withRSA/PSS");
			rsaSignature.initVerify(pubKey);
			rsaSignature.update(dataToVerify);
			valid = rsaSignature.verify(sign);
			break;
		}
			
		return valid;
	}
}
