/*
 * Stand-in for a bank's server, used by the tests and the example (see README).
 * The bank's side of the RDH key-file procedures as hbci4j's RDH passports use them: the bank's RSA keys
 * (sent with HIISA), the customers' public keys (received with HKSAK), and the message encryption
 * (2-key triple DES in CBC mode, IV 0, the message key RSA-encrypted without padding), and the message
 * encryption of the DDV chip cards that the bank issued (the message key encrypted with the card's DES key).
 * Signatures are not checked.
 */
package de.lorviza.standinbank;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.lorviza.standinbank.Fints.Seg;
import de.lorviza.standinbank.Ledger.Customer;

public class Rdh {

	/** Schluessel der Bank je Profil: [Signierschluessel, Chiffrierschluessel] */
	private final Map<String, KeyPair[]> bankKeys = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** RDH-1 mit 768 Bit, sonst (RDH-10) 2048 Bit */
	public synchronized KeyPair[] keys(String profile) throws Exception {
		KeyPair[] k = bankKeys.get(profile);
		if (k == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(profile.equals("1") ? 768 : 2048);
			k = new KeyPair[] { gen.generateKeyPair(), gen.generateKeyPair() };
			bankKeys.put(profile, k);
		}
		return k;
	}

	/** HIISA-Inhalt: oeffentlicher Schluessel der Bank (keytype S oder V) */
	public String publicKey(String blz, String profile, String keytype, String dialogId, String msgNum) throws Exception {
		RSAPublicKey pub = (RSAPublicKey) keys(profile)[keytype.equals("S") ? 0 : 1].getPublic();
		return "1+" + dialogId + "+" + msgNum + "+224+280:" + blz + ":" + blz + ":" + keytype + ":" + profile + ":1+"
				+ (keytype.equals("S") ? "6:16" : "5:2") + ":10:" + Fints.bin(bytes(pub.getModulus())) + ":12:" + Fints.bin(bytes(pub.getPublicExponent())) + ":13";
	}

	/** Entschluesselt HNVSD mit dem Nachrichtenschluessel aus HNVSK */
	public String decrypt(String profile, String encKey, String data) throws Exception {
		RSAPrivateKey priv = (RSAPrivateKey) keys(profile)[1].getPrivate();
		byte[] plainKey = new BigInteger(1, encKey.getBytes(StandardCharsets.ISO_8859_1)).modPow(priv.getPrivateExponent(), priv.getModulus()).toByteArray();
		return open(Arrays.copyOfRange(plainKey, plainKey.length - 16, plainKey.length), data);
	}

	/** Verschluesselt die Antwort fuer den Chiffrierschluessel des Kunden: HNVSK und HNVSD */
	public String encrypt(Customer c, String blz, String inner) throws Exception {
		byte[] msgKey = new byte[16];
		random.nextBytes(msgKey);
		// wie ein DES-Schluessel mit ungerader Paritaet: kein Byte ist 0 (hbci4j liest den Schluessel aus den letzten 16 Bytes der Zahl)
		for (int i = 0; i < 16; i++) msgKey[i] = (byte) ((msgKey[i] & 0xFE) | (Integer.bitCount(msgKey[i] & 0xFE) + 1) % 2);
		int size = (c.encModulus.bitLength() + 7) / 8;
		byte[] block = new byte[size];
		System.arraycopy(msgKey, 0, block, size - 16, 16);
		byte[] encKey = new byte[size];
		byte[] e = new BigInteger(1, block).modPow(c.encExponent, c.encModulus).toByteArray();
		int n = Math.min(e.length, size);
		System.arraycopy(e, e.length - n, encKey, size - n, n);
		return "HNVSK:998:3+RDH:" + c.profile + "+4+1+2::" + (c.sysId == null ? "0" : c.sysId) + "+1:" + now() + "+2:2:13:"
				+ Fints.bin(new String(encKey, StandardCharsets.ISO_8859_1)) + ":6:1+" + c.encKeyName + "+0'HNVSD:999:1+"
				+ Fints.bin(seal(msgKey, inner)) + "'";
	}

	/** DDV: entschluesselt HNVSD; den Nachrichtenschluessel gibt der Chiffrierschluessel der Karte des Kunden frei */
	public String decryptDdv(Customer c, String encKey, String data) throws Exception {
		return open(des(Cipher.DECRYPT_MODE, c.ddvEncKey, encKey.getBytes(StandardCharsets.ISO_8859_1), "ECB"), data);
	}

	/** DDV: verschluesselt die Antwort so, dass die Karte des Kunden den Nachrichtenschluessel freigibt (HNVSK wie im Auftrag) */
	public String encryptDdv(Customer c, Seg vsk, String inner) throws Exception {
		byte[] msgKey = new byte[16];
		random.nextBytes(msgKey);
		String encKey = new String(des(Cipher.DECRYPT_MODE, c.ddvEncKey, msgKey, "ECB"), StandardCharsets.ISO_8859_1);
		return "HNVSK:998:3+DDV:1+4+1+2:" + Fints.bin(vsk.de(4, 1)) + "+1:" + now() + "+2:2:13:" + Fints.bin(encKey) + ":5:1+" + vsk.raw(7)
				+ "+0'HNVSD:999:1+" + Fints.bin(seal(msgKey, inner)) + "'";
	}

	private static String open(byte[] msgKey, String data) throws Exception {
		byte[] plain = des(Cipher.DECRYPT_MODE, msgKey, data.getBytes(StandardCharsets.ISO_8859_1), "CBC");
		return new String(plain, 0, plain.length - plain[plain.length - 1], StandardCharsets.ISO_8859_1);
	}

	/** Auffuellen wie hbci4j (Nullen, zuletzt die Anzahl) und mit dem Nachrichtenschluessel verschluesseln */
	private static String seal(byte[] msgKey, String inner) throws Exception {
		int pad = 8 - inner.length() % 8;
		byte[] plain = Arrays.copyOf(inner.getBytes(StandardCharsets.ISO_8859_1), inner.length() + pad);
		plain[plain.length - 1] = (byte) pad;
		return new String(des(Cipher.ENCRYPT_MODE, msgKey, plain, "CBC"), StandardCharsets.ISO_8859_1);
	}

	private static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd:HHmmss"));
	}

	/** Triple DES mit einem 2-Key-Schluessel (16 Bytes), ohne Padding; CBC mit IV 0 oder ECB */
	static byte[] des(int mode, byte[] key16, byte[] data, String chaining) throws Exception {
		byte[] key = Arrays.copyOf(key16, 24);
		System.arraycopy(key16, 0, key, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/" + chaining + "/NoPadding");
		if (chaining.equals("ECB")) cipher.init(mode, new SecretKeySpec(key, "DESede"));
		else cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		return cipher.doFinal(data);
	}

	/** Betrag einer Zahl als Bytes ohne Vorzeichen-Byte */
	private static String bytes(BigInteger v) {
		byte[] b = v.toByteArray();
		if (b[0] == 0) b = Arrays.copyOfRange(b, 1, b.length);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
