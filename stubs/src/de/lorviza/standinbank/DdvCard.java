/*
 * Stand-in for a DDV chip card (SECCOS, DDV type 1, protocol T=1) that the stand-in bank issues, used by the
 * tests and the example (see README). It holds the card ID (EF_ID), the bank data record (EF_BNK), the signature
 * counter (EF_SEQ) and the customer's two keys (signature key 2, encryption key 3; 2-key triple DES), which the
 * issuing bank holds too. It checks the PIN (VERIFY, three tries), computes the signature (a triple-DES CBC MAC)
 * over the hash it gets, and makes and unlocks message keys with its encryption key (INTERNAL AUTHENTICATE), as
 * hbci4j's DDVCardService1 asks.
 */
package de.lorviza.standinbank;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import de.lorviza.standinbank.CardReader.Chip;

public class DdvCard implements Chip {

	/** Kennung der HBCI-Anwendung auf DDV-Karten vom Typ 1 */
	static final byte[] AID = { (byte) 0xd2, 0x76, 0x00, 0x00, 0x25, 0x48, 0x42, 0x02, 0x00 };
	static final int EF_ID = 0x19, EF_BNK = 0x1A, EF_MAC = 0x1B, EF_SEQ = 0x1C;
	static final int SIG_KEY = 2, ENC_KEY = 3;

	private final byte[] cid;
	private byte[] bankData;
	private byte[] seq = new byte[2];
	private byte[] macData = new byte[12];
	private final byte[] sigKey, encKey;
	private final String pin;
	private int tries = 3;
	private boolean verified;
	private final SecureRandom random = new SecureRandom();

	/**
	 * @param cardNumber 20 Ziffern, auf der Karte BCD-kodiert
	 */
	public DdvCard(String cardNumber, String bankName, String blz, String host, String userId, byte[] sigKey, byte[] encKey, String pin) {
		this.cid = bcd(cardNumber);
		this.bankData = new byte[88];
		Arrays.fill(bankData, (byte) ' ');
		put(bankData, 0, bankName, 20);
		System.arraycopy(bcd(blz), 0, bankData, 20, 4);
		bankData[24] = 2; // TCP/IP
		put(bankData, 25, host, 28);
		put(bankData, 55, "280", 3);
		put(bankData, 58, userId, 30);
		this.sigKey = sigKey;
		this.encKey = encKey;
		this.pin = pin;
	}

	@Override
	public String protocol() {
		return "T=1";
	}

	@Override
	public synchronized ResponseAPDU transmit(CommandAPDU c) {
		int sfi = c.getP2() >> 3;
		try {
			switch (c.getINS()) {
			case 0xa4: // SELECT FILE: nur die HBCI-Anwendung
				return Chip.status(c.getP1() == 0x04 && Arrays.equals(c.getData(), AID) ? 0x9000 : 0x6a82);
			case 0x20: // VERIFY: PIN im Format-2-Block (Laenge, BCD, mit F aufgefuellt)
				return verify(c.getData());
			case 0xb2: // READ RECORD; mit Secure Messaging auf EF_MAC: die Signatur
				if (c.getCLA() == 0x08 && sfi == EF_MAC) {
					if (!verified) return Chip.status(0x6982);
					byte[] hash = Arrays.copyOf(Arrays.copyOfRange(c.getData(), 6, 14), 20);
					System.arraycopy(macData, 0, hash, 8, 12);
					byte[] mac = Arrays.copyOfRange(Rdh.des(Cipher.ENCRYPT_MODE, sigKey, Arrays.copyOf(hash, 24), "CBC"), 16, 24);
					byte[] r = new byte[24];
					r[0] = (byte) 0x81;
					r[1] = 12;
					System.arraycopy(macData, 0, r, 2, 12);
					r[14] = (byte) 0x8e;
					r[15] = 8;
					System.arraycopy(mac, 0, r, 16, 8);
					return Chip.ok(r);
				}
				// Only record 1 exists in this stub, so any other bank entry gives 6A83, unlike a
				// DDV card, whose EF_BNK holds up to five bank records.
				if (c.getP1() != 1) return Chip.status(0x6a83); // je Datei ein Satz
				return sfi == EF_ID ? Chip.ok(cid) : sfi == EF_BNK ? Chip.ok(bankData) : sfi == EF_SEQ ? Chip.ok(seq) : Chip.status(0x6a82);
			case 0xdc: // UPDATE RECORD
				if (!verified) return Chip.status(0x6982);
				if (sfi == EF_BNK && c.getP1() == 1) bankData = c.getData();
				else if (sfi == EF_MAC) macData = c.getData();
				else if (sfi == EF_SEQ) seq = c.getData();
				else return Chip.status(0x6a82);
				return Chip.status(0x9000);
			case 0xee: // GET KEYINFO: Schluesselnummer und -version
				return c.getP2() == SIG_KEY || c.getP2() == ENC_KEY ? Chip.ok(new byte[] { (byte) c.getP2(), 1 }) : Chip.status(0x6a88);
			case 0x84: { // GET CHALLENGE
				byte[] challenge = new byte[8];
				random.nextBytes(challenge);
				return Chip.ok(challenge);
			}
			case 0x88: // INTERNAL AUTHENTICATE: Block mit dem Chiffrierschluessel verschluesseln
				if (!verified) return Chip.status(0x6982);
				if ((c.getP2() & 0x7f) != ENC_KEY) return Chip.status(0x6a88);
				return Chip.ok(Rdh.des(Cipher.ENCRYPT_MODE, encKey, c.getData(), "ECB"));
			default:
				return Chip.status(0x6d00);
			}
		} catch (Exception e) {
			return Chip.status(0x6f00);
		}
	}

	private ResponseAPDU verify(byte[] block) {
		if (tries == 0) return Chip.status(0x6983);
		int len = block[0] & 0x0f;
		StringBuilder given = new StringBuilder();
		for (int i = 0; i < len; i++) given.append((block[1 + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0x0f);
		verified = given.toString().equals(pin);
		tries = verified ? 3 : tries - 1;
		return Chip.status(verified ? 0x9000 : 0x63c0 | tries);
	}

	private static byte[] bcd(String digits) {
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static void put(byte[] record, int offset, String value, int length) {
		byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(v, 0, record, offset, Math.min(v.length, length));
	}
}
