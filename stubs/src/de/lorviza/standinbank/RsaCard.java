/*
 * Stand-in for an RSA chip card (SECCOS signature card with the HBCI application, DF A600, protocol T=1) that
 * the stand-in bank issues, used by the tests and the example (see README). It holds the card ID (EF 2F02),
 * the bank data record (A603), the signature counter (A601), the key log (A602) and the public keys (B300):
 * the customer's two RSA key pairs made at issue (768 bits, RDH-1) and the bank's public keys. It checks the
 * PIN (VERIFY, three tries), signs and deciphers with the private keys on the card and enciphers message keys
 * for the bank, as hbci4j's RSACardService asks.
 */
package de.lorviza.standinbank;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import de.lorviza.standinbank.CardReader.Chip;

public class RsaCard implements Chip {

	/** Schluessel-IDs: Signieren und Entschluesseln (Kunde), Pruefen und Verschluesseln (Bank) */
	static final int SIGN = 0x81, DECIPHER = 0x86, VERIFY = 0x91, ENCIPHER = 0x96;

	private final Map<Integer, byte[]> files = new HashMap<>();
	private final byte[] bankData;
	private final RSAPrivateKey sigKey, decKey;
	private final Map<Integer, RSAPublicKey> publicKeys = new HashMap<>();
	private final String pin;
	private int tries = 3, counter, selected, privateKey, publicKey;
	private boolean verified;
	private byte[] hash;

	public RsaCard(String cardNumber, String blz, String host, String userId, KeyPair sig, KeyPair dec, RSAPublicKey bankSig, RSAPublicKey bankEnc, String pin) {
		byte[] id = new byte[12];
		id[0] = 0x5a;
		id[1] = 10;
		System.arraycopy(cardNumber.getBytes(StandardCharsets.ISO_8859_1), 0, id, 6, 5);
		files.put(0x2f02, id);
		bankData = new byte[154];
		Arrays.fill(bankData, (byte) ' ');
		put(0, "280");
		put(3, blz);
		put(33, userId);
		bankData[63] = 2; // TCP/IP
		put(64, host);
		put(94, blz);
		sigKey = (RSAPrivateKey) sig.getPrivate();
		decKey = (RSAPrivateKey) dec.getPrivate();
		publicKeys.put(SIGN, (RSAPublicKey) sig.getPublic());
		publicKeys.put(DECIPHER, (RSAPublicKey) dec.getPublic());
		publicKeys.put(VERIFY, bankSig);
		publicKeys.put(ENCIPHER, bankEnc);
		// Schluesselprotokoll: Status, Typ (S/V), Nummer, Version je Schluessel, in der Reihenfolge von RSAKeyData.Type
		StringBuilder log = new StringBuilder("\u0001");
		for (String type : new String[] { "V", "S", "V", "S" }) log.append('\u0010').append(type).append("  1  1");
		files.put(0xa602, log.toString().getBytes(StandardCharsets.ISO_8859_1));
		byte[] keys = new byte[1 + 4 * 0x79];
		keys[0] = 4;
		int n = 0;
		for (Map.Entry<Integer, RSAPublicKey> k : publicKeys.entrySet()) {
			int at = 1 + n++ * 0x79;
			byte[] mod = k.getValue().getModulus().toByteArray(), exp = k.getValue().getPublicExponent().toByteArray();
			keys[at] = (byte) (int) k.getKey();
			keys[at + 6] = 0x01; // RSA, hoechstwertiges Byte zuerst
			keys[at + 14] = (byte) mod.length;
			System.arraycopy(mod, 0, keys, at + 20, mod.length);
			System.arraycopy(exp, 0, keys, at + 20 + mod.length + 3 - exp.length, exp.length);
		}
		files.put(0xb300, keys);
		this.pin = pin;
	}

	private void put(int offset, String value) {
		byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(v, 0, bankData, offset, v.length);
	}

	@Override
	public String protocol() {
		return "T=1";
	}

	@Override
	public synchronized ResponseAPDU transmit(CommandAPDU c) {
		try {
			switch (c.getINS()) {
			case 0xa4: { // SELECT FILE
				int fid = ((c.getData()[0] & 0xff) << 8) | (c.getData()[1] & 0xff);
				if (fid != 0x3f00 && fid != 0xa600 && fid != 0xa601 && fid != 0xa603 && !files.containsKey(fid)) return Chip.status(0x6a82);
				selected = fid;
				return Chip.status(0x9000);
			}
			case 0xb0: { // READ BINARY
				byte[] f = files.get(selected);
				int offset = ((c.getP1() & 0x7f) << 8) | c.getP2();
				if (f == null || offset > f.length) return Chip.status(0x6b00);
				return Chip.ok(Arrays.copyOfRange(f, offset, Math.min(f.length, offset + c.getNe())));
			}
			case 0xb2: // READ RECORD: Bankdaten, Signaturzaehler
				if (c.getP1() != 1) return Chip.status(0x6a83);
				if (selected == 0xa603) return Chip.ok(bankData);
				if (selected == 0xa601) return Chip.ok(java.nio.ByteBuffer.allocate(4).putInt(counter).array());
				return Chip.status(0x6986);
			case 0x20: { // VERIFY: PIN, mit Leerzeichen aufgefuellt
				if (tries == 0) return Chip.status(0x6983);
				verified = new String(c.getData(), StandardCharsets.ISO_8859_1).trim().equals(pin);
				tries = verified ? 3 : tries - 1;
				return Chip.status(verified ? 0x9000 : 0x63c0 | tries);
			}
			case 0x22: // MANAGE SECURITY ENVIRONMENT: privater (84) und oeffentlicher (83) Schluessel
				privateKey = c.getData()[2] & 0xff;
				publicKey = c.getData()[5] & 0xff;
				return Chip.status(0x9000);
			case 0x2a: // PERFORM SECURITY OPERATION
				return pso(c.getP1() << 8 | c.getP2(), c.getData());
			default:
				return Chip.status(0x6d00);
			}
		} catch (Exception e) {
			return Chip.status(0x6f00);
		}
	}

	private ResponseAPDU pso(int op, byte[] data) throws Exception {
		switch (op) {
		case 0x9081: // PUT HASH
			hash = data;
			return Chip.status(0x9000);
		case 0x9e9a: { // COMPUTE DIGITAL SIGNATURE
			if (!verified) return Chip.status(0x6982);
			if (privateKey != SIGN || hash == null) return Chip.status(0x6985);
			Signature s = Signature.getInstance("NONEwithRSA");
			s.initSign(sigKey);
			s.update(hash);
			counter++;
			return Chip.ok(s.sign());
		}
		case 0x8680: { // ENCIPHER mit dem oeffentlichen Schluessel der Bank, mit Padding-Indikator
			RSAPublicKey k = publicKeys.get(publicKey);
			if (publicKey != ENCIPHER) return Chip.status(0x6985);
			byte[] e = raw(new BigInteger(1, data).modPow(k.getPublicExponent(), k.getModulus()), k);
			byte[] r = new byte[e.length + 1];
			System.arraycopy(e, 0, r, 1, e.length);
			return Chip.ok(r);
		}
		case 0x8086: // DECIPHER mit dem privaten Schluessel auf der Karte, nach dem Padding-Indikator
			if (!verified) return Chip.status(0x6982);
			if (privateKey != DECIPHER) return Chip.status(0x6985);
			return Chip.ok(raw(new BigInteger(1, Arrays.copyOfRange(data, 1, data.length)).modPow(decKey.getPrivateExponent(), decKey.getModulus()), decKey));
		default:
			return Chip.status(0x6a86);
		}
	}

	/** Zahl als Bytes in der Laenge des Modulus */
	private static byte[] raw(BigInteger v, RSAKey k) {
		byte[] b = v.toByteArray(), r = new byte[(k.getModulus().bitLength() + 7) / 8];
		int n = Math.min(b.length, r.length);
		System.arraycopy(b, b.length - n, r, r.length - n, n);
		return r;
	}
}
