/*
 * Checks signature verification of COSE Sign1-style messages against X.509 certificates for an EC
 * key and an RSA-PSS key, including rejection of altered messages. It also checks extraction of
 * certificate fields and parsing of the certificate JSON into DccPayload. Certificates are built
 * by hand, so their subject, issuer, dates and serial are known exactly.
 */
package cz.calnora.eudccreader;

import static org.junit.Assert.*;

import com.upokecenter.cbor.CBORObject;
import java.io.ByteArrayInputStream;
import java.security.*;
import java.security.cert.*;
import java.security.spec.*;
import java.util.Date;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateVerifierTest
{
	/**
	 * The certificate carries kp's public key but is signed with an unrelated fresh RSA key. Only
	 * its embedded key and its name, date and serial fields matter to the verifier here.
	 */
	static X509Certificate cert(KeyPair kp) throws Exception
	{
		V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
		// Serial 255 is expected back as the lowercase hex "ff".
		g.setSerialNumber(new ASN1Integer(255));
		g.setIssuer(new X500Name("C=CZ,O=Ca,OU=Root"));
		g.setSubject(new X500Name("C=SK,O=Org,OU=Unit,CN=Signer"));
		// These millisecond values come back unchanged as notBefore and notAfter.
		g.setStartDate(new Time(new Date(1600000000000L)));
		g.setEndDate(new Time(new Date(1900000000000L)));
		g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		g.setSignature(alg);
		TBSCertificate tbs = g.generateTBSCertificate();
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(rsa.generateKeyPair().getPrivate());
		s.update(tbs.getEncoded());
		byte[] der = new DERSequence(new ASN1Encodable[] {tbs, alg, new DERBitString(s.sign())}).getEncoded();
		return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * Signs the four-part structure: the "Signature1" context, the protected header bytes, empty
	 * external data and the payload. It then emits the array of protected header, unprotected map,
	 * payload and signature. The verifier must rebuild the same structure for the check to pass.
	 */
	static byte[] sign1(byte[] prot, CBORObject unprot, byte[] payload, Signature s) throws Exception
	{
		s.update(CBORObject.NewArray().Add("Signature1").Add(prot).Add(new byte[0]).Add(payload).EncodeToBytes());
		return CBORObject.NewArray().Add(prot).Add(unprot).Add(payload).Add(s.sign()).EncodeToBytes();
	}

	@Test
	public void verifiesEcAndRsaPssAndRejectsTampered() throws Exception
	{
		CertificateVerifier verifier = new CertificateVerifier();
		byte[] payload = CBORObject.NewMap().Add(1, "CZ").EncodeToBytes();

		KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
		ecGen.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair ec = ecGen.generateKeyPair();
		// PLAIN-ECDSA produces the fixed-length r followed by s, not a DER sequence.
		Signature ecSig = Signature.getInstance("SHA256withPLAIN-ECDSA", new BouncyCastleProvider());
		ecSig.initSign(ec.getPrivate());
		// Here the algorithm label sits in the protected header. In the PSS case below it is in
		// the unprotected map with empty protected bytes, so the verifier must look in both
		// places.
		byte[] prot = CBORObject.NewMap().Add(1, -7).EncodeToBytes();
		byte[] code = sign1(prot, CBORObject.NewMap().Add(4, new byte[] {1}), payload, ecSig);
		assertTrue(verifier.verifySignature(code, cert(ec)));

		CBORObject tampered = CBORObject.DecodeFromBytes(code);
		// Swapping element 2, the payload, keeps the message well formed but no longer matches the
		// signature.
		tampered.set(2, CBORObject.FromObject(CBORObject.NewMap().Add(1, "SK").EncodeToBytes()));
		assertFalse(verifier.verifySignature(tampered.EncodeToBytes(), cert(ec)));

		KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
		rsaGen.initialize(2048);
		KeyPair rsa = rsaGen.generateKeyPair();
		Signature pss = Signature.getInstance("RSASSA-PSS");
		// SHA-256 with MGF1 over SHA-256, a 32-byte salt and trailer field 1.
		pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
		pss.initSign(rsa.getPrivate());
		code = sign1(new byte[0], CBORObject.NewMap().Add(1, -37), payload, pss);
		assertTrue(verifier.verifySignature(code, cert(rsa)));
		// Flipping the lowest bit of the last encoded byte alters the signature itself.
		code[code.length - 1] ^= 1;
		assertFalse(verifier.verifySignature(code, cert(rsa)));
	}

	@Test
	public void fillCertificateInfoReadsSubjectIssuerDatesAndSerial() throws Exception
	{
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		DccPayload dcc = new DccPayload();
		new CertificateVerifier().fillCertificateInfo(cert(gen.generateKeyPair()), dcc);
		DccPayload.CertificateInfo c = dcc.certificate;
		// Subject parts map field by field, while the issuer becomes its values joined with ", "
		// in order.
		assertEquals("SK|Org|Signer|Unit", c.country + "|" + c.organization + "|" + c.commonName + "|" + c.organizationalUnit);
		assertEquals(1600000000000L, c.notBefore);
		assertEquals(1900000000000L, c.notAfter);
		assertEquals("CZ, Ca, Root", c.issuer);
		assertEquals("ff", c.serialNumber);
	}

	@Test
	public void parseJsonReadsAllListsAndUnreadableDataStaysEmpty() throws Exception
	{
		DccPayload dcc = new DccPayload();
		dcc.json = "{\"1\":{\"dob\":\"1990-01-02\",\"nam\":{\"fn\":\"Novak\",\"gn\":\"Jan\"},"
				+ "\"v\":[{\"tg\":\"840539006\",\"dn\":2,\"sd\":2,\"dt\":\"2021-06-01\"}],"
				+ "\"t\":[{\"tr\":\"260415000\",\"sc\":\"2021-06-02T10:00:00Z\"}],\"r\":[{\"fr\":\"2021-01-01\",\"ci\":\"R1\"}]}}";
		dcc.parseJson();
		assertEquals("Jan Novak 1990-01-02", dcc.name.givenName + " " + dcc.name.familyName + " " + dcc.dateOfBirth);
		assertEquals(2, dcc.vaccinations.get(0).seriesOfDoses);
		assertEquals("2021-06-01", dcc.vaccinations.get(0).date);
		assertEquals("2021-06-02T10:00:00Z", dcc.tests.get(0).sampleDate);
		assertEquals("R1", dcc.recoveries.get(0).certificateId);

		DccPayload bad = new DccPayload();
		bad.json = "{}";
		try
		{
			// Parsing "{}" throws because there is no "1" entry. The fields then keep their empty
			// defaults: a null family name, empty lists and a non-null certificate object.
			bad.parseJson();
			fail();
		}
		catch (Exception expected)
		{
		}
		assertNull(bad.name.familyName);
		assertEquals(0, bad.vaccinations.size() + bad.tests.size() + bad.recoveries.size());
		assertNotNull(bad.certificate);
	}
}
