/*
 * Sends transfers, rebookings, donations, foreign and SEPA transfers, debits and DTAUS batches
 * through one logged-in interface, and checks that the bank booked them. It compares balances read
 * with saldo before and after each job, or the usage lines of the last booking. Every job goes
 * through withTan, which asserts an SMS challenge and enters the bank's last TAN. The interface
 * and the bank's balances persist across the tests, whose order JUnit does not fix. So each
 * assertion is relative to the balances read at the start of its own test, never to fixed amounts.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;
import org.kapott.hbci.swift.DTAUS;

/**
 * Ueberweisungen und Lastschriften mit TAN; die Stand-in-Bank bucht sie
 */
public class TransfersTest extends BankTestBase {

	/**
	 * Logged in once by loginUser1 and shared by every test, together with the bank's balances.
	 */
	static HBCIPinTanInterface hbci;

	@BeforeClass
	public static void loginUser1() {
		hbci = login("user1");
	}

	/** Verwendungszweck der letzten Buchung der letzten Tage */
	static String lastUsage(String konto) {
		// Looks only at bookings of the last 2 days and takes the last one. The usage array is
		// upper-cased as text, so empty slots show as "NULL".
		String nr = hbci.getUmsaetze(konto, 2);
		return Arrays.toString(hbci.getUmsUsage(nr, hbci.getNumberOfOperations(nr) - 1)).toUpperCase();
	}

	@Test
	public void transferBetweenOwnAccountsMovesMoney() throws Exception {
		BigDecimal a = saldo(hbci, GIRO), b = saldo(hbci, GIRO2);
		assertEquals("OK", withTan(hbci, hbci.makeUeb(GIRO, "12345678", GIRO2, "10.50", "Max Mustermann", "", "Miete", "Dezember")));
		assertEquals(a.subtract(new BigDecimal("10.50")), saldo(hbci, GIRO));
		assertEquals(b.add(new BigDecimal("10.50")), saldo(hbci, GIRO2));
		// There are ten usage slots. Only the two given lines are filled, "MIETE" and "DEZEMBER",
		// and the remaining eight print as NULL.
		assertEquals("[MIETE, DEZEMBER, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL]", lastUsage(GIRO2));
	}

	@Test
	public void transferWithSixUsageLines() throws Exception {
		// All six usage lines u1 to u6 are passed, and the booking must still contain the sixth.
		assertEquals("OK", withTan(hbci, hbci.makeUeb(GIRO, "50010517", "0648489890", "1.00", "Fremd", "", "u1", "u2", "u3", "u4", "u5", "u6")));
		assertTrue(lastUsage(GIRO).contains("U6"));
	}

	@Test
	public void rebookingChangesBothBalances() throws Exception {
		BigDecimal a = saldo(hbci, GIRO), b = saldo(hbci, GIRO2);
		assertEquals("OK", withTan(hbci, hbci.makeUmb(GIRO, "12345678", GIRO2, "20.00", "Max Mustermann", "", "Umbuchung", "")));
		assertEquals(a.subtract(new BigDecimal("20.00")), saldo(hbci, GIRO));
		assertEquals(b.add(new BigDecimal("20.00")), saldo(hbci, GIRO2));
	}

	@Test
	public void donationCarriesDonorData() throws Exception {
		// The donation fields arrive as the first usage lines, in argument order: "4711", "12345
		// Weg 1", "Max Musterstadt".
		assertEquals("OK", withTan(hbci, hbci.makeUebSpende(GIRO, "50010517", "0648489890", "5.00", "Verein eV", "", "4711", "12345 Weg 1", "Max Musterstadt")));
		assertTrue(lastUsage(GIRO).startsWith("[4711, 12345 WEG 1, MAX MUSTERSTADT"));
	}

	@Test
	public void transferWithBzuData() throws Exception {
		// The BZU number must appear as the first usage line of the booking.
		assertEquals("OK", withTan(hbci, hbci.makeUebBZU(GIRO, "50010517", "0648489890", "7.00", "Finanzamt", "", "1234567890124")));
		assertTrue(lastUsage(GIRO).startsWith("[1234567890124"));
	}

	@Test
	public void foreignTransferToIban() throws Exception {
		BigDecimal a = saldo(hbci, GIRO);
		// The IBAN belongs to another bank, so only the drop of 8.00 on the giro account is
		// checked.
		assertEquals("OK", withTan(hbci, hbci.makeUebEU(GIRO, "Max Mustermann", "8.00", "Jean Dupont", "Facture 1", "FR1420041010050500013M02606", "La Banque")));
		assertEquals(a.subtract(new BigDecimal("8.00")), saldo(hbci, GIRO));
	}

	@Test
	public void sepaTransfer() throws Exception {
		BigDecimal b = saldo(hbci, GIRO2);
		assertEquals("OK", withTan(hbci, hbci.makeUebSEPA("TESTDEFFXXX", "DE87123456781234567890", "Max Mustermann", "TESTDEFFXXX",
				"DE60123456781234567891", "Max Mustermann", "30.00", "SEPA Test")));
		assertEquals(b.add(new BigDecimal("30.00")), saldo(hbci, GIRO2));
	}

	@Test
	public void debitsCreditTheCustomer() throws Exception {
		BigDecimal a = saldo(hbci, GIRO), b = saldo(hbci, GIRO2);
		assertEquals("OK", withTan(hbci, hbci.makeLast(GIRO, "12345678", GIRO2, "9.00", "Max Mustermann", "", "Lastschrift", "")));
		// Both debits draw from GIRO2 into GIRO: 9.00 + 12.00 = 21.00 credited to GIRO and taken
		// from GIRO2.
		assertEquals("OK", withTan(hbci, hbci.makeLastSEPA("TESTDEFFXXX", "DE87123456781234567890", "Max Mustermann", "TESTDEFFXXX",
				"DE60123456781234567891", "Max Mustermann", "12.00", "SEPA Last", "M-1", "DE98ZZZ09999999999", "2099-12-20", "2026-01-01", "FRST")));
		assertEquals(a.add(new BigDecimal("21.00")), saldo(hbci, GIRO));
		assertEquals(b.subtract(new BigDecimal("21.00")), saldo(hbci, GIRO2));
	}

	@Test
	public void batchesBuiltInMemory() throws Exception {
		BigDecimal a = saldo(hbci, GIRO);
		// erzeuge_GK_DTAUS starts the batch, the add calls fill it, and make_GK_DTAUS sends it.
		// Net effect on GIRO: 1.00 + 2.00 go out in the credit batch and 4.00 come in by debit, so
		// the balance is a - 3.00 + 4.00.
		hbci.erzeuge_GK_DTAUS(GIRO);
		hbci.addUeb_GK_DTAUS("12345678", GIRO2, "GK1", "", "1.00", "Max", "");
		hbci.addUeb_GK_DTAUS("50010517", "0648489890", "GK2", "", "2.00", "Fremd", "");
		assertEquals("OK", withTan(hbci, hbci.make_GK_DTAUS(GIRO)));
		hbci.erzeuge_LK_DTAUS(GIRO);
		hbci.addLast_LK_DTAUS("12345678", GIRO2, "LK1", "", "4.00", "Max", "");
		assertEquals("OK", withTan(hbci, hbci.make_LK_DTAUS(GIRO)));
		assertEquals(a.subtract(new BigDecimal("3.00")).add(new BigDecimal("4.00")), saldo(hbci, GIRO));
	}

	@Test
	public void batchesFromFile() throws Exception {
		BigDecimal b = saldo(hbci, GIRO2);
		// Credit runs first, then debit, both for 6.00 on GIRO2. The credit raises the balance to
		// b + 6.00 and the debit brings it back to b, which is what the second round expects.
		for (int type : new int[] { DTAUS.TYPE_CREDIT, DTAUS.TYPE_DEBIT }) {
			// The batch is built with hbci4j's DTAUS from the passport's GIRO account. Its text,
			// with a trailing newline, is written to dtaus.txt, which the make call reads.
			DTAUS dtaus = new DTAUS(hbci.getPassport().getAccount(GIRO), type);
			DTAUS.Transaction t = dtaus.new Transaction();
			t.otherAccount = new Konto("DE", "12345678", GIRO2);
			t.otherAccount.name = "Max";
			t.value = new Value("6.00");
			t.addUsage("Datei");
			dtaus.addEntry(t);
			try (FileWriter out = new FileWriter("dtaus.txt")) {
				out.write(dtaus.toString() + "\n");
			}
			String challenge = type == DTAUS.TYPE_CREDIT ? hbci.make_GK_DTAUS(GIRO, "dtaus.txt") : hbci.make_LK_DTAUS(GIRO, "dtaus.txt");
			assertEquals("OK", withTan(hbci, challenge));
			// The make call must no longer hold dtaus.txt open once it has returned.
			assertFalse(isOpen("dtaus.txt"));
			assertEquals(type == DTAUS.TYPE_CREDIT ? b.add(new BigDecimal("6.00")) : b, saldo(hbci, GIRO2));
		}
		// With the file deleted, make_GK_DTAUS returns a string that begins with
		// STR_FILENOTFOUND_EXCEPTION and names dtaus.txt.
		new File("dtaus.txt").delete();
		String fehler = hbci.make_GK_DTAUS(GIRO, "dtaus.txt");
		assertTrue(fehler, fehler.startsWith(Errors.STR_FILENOTFOUND_EXCEPTION) && fehler.contains("dtaus.txt"));
	}

	@Test
	public void wrongTanOrBadOrderBooksNothing() throws Exception {
		BigDecimal a = saldo(hbci, GIRO);
		// The challenge is ignored. After the same 300 ms pause that withTan uses, "000000" is
		// entered and the bank answers with text containing "9941".
		hbci.makeUeb(GIRO, "12345678", GIRO2, "1.00", "Max", "", "falsch", "");
		Thread.sleep(300);
		String answer = hbci.execute("000000");
		assertTrue(answer, answer.contains("9941"));
		// A non-numeric amount fails with an "Error" prefix before any TAN, and an unknown source
		// account does not give "OK". The giro balance must be unchanged after all three attempts.
		assertTrue(hbci.makeUeb(GIRO, "12345678", GIRO2, "zehn", "Max", "", "x", "").startsWith("Error"));
		assertNotEquals("OK", hbci.makeUeb("2222222222", "12345678", GIRO2, "1.00", "Max", "", "x", ""));
		assertEquals(a, saldo(hbci, GIRO));
	}
}
