/*
 * Logs in once for the class with the certificate check on, against the bank's truststore file,
 * then reads balances and bookings. The expected values follow the bank's bookings on the giro
 * account: three within 30 days, four within 45, and a final balance of 5104.1. The statement
 * tests use result indices that the interface hands back as strings.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lorviza.standinbank.StandInBank;

/**
 * Saldo und Umsaetze aus den Buchungen der Stand-in-Bank; Anmeldung mit Zertifikatspruefung
 */
public class StatementsTest extends BankTestBase {

	/**
	 * Shared across the tests. getNewUmsaetze in newStatementsOnlyOnce relies on one interface: a
	 * second call on it returns nothing new.
	 */
	static HBCIPinTanInterface hbci;

	@BeforeClass
	public static void loginWithCertificate() {
		hbci = hbci();
		hbci.checkCert(true);
		hbci.setCertfile(StandInBank.TRUSTSTORE.getAbsolutePath());
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
	}

	@Test
	public void balanceIsSumOfBookings() {
		assertEquals("5104.10 EUR", hbci.getSaldo("1234567890"));
		assertEquals("370.00 EUR", hbci.msugetSaldo("1234567891"));
		// The SEPA variant addresses the account by BIC and IBAN rather than by account number.
		assertEquals("5050.00 EUR", hbci.getSaldoSEPA("TESTDEFFXXX", "DE33123456781234567892"));
		String fehler = hbci.getSaldo("2222222222");
		assertFalse(fehler.endsWith("EUR"));
		// For an unknown account, the answer has no "EUR" and names "my.bic" at most once. The
		// first and last index are equal, both -1 if it is absent.
		assertEquals(fehler.indexOf("my.bic"), fehler.lastIndexOf("my.bic"));
	}

	@Test
	public void statementOfLastDays() throws Exception {
		String nr = hbci.getUmsaetze("1234567890", 30);
		assertEquals(3, hbci.getNumberOfOperations(nr));
		assertEquals("Miete November", hbci.getUmsUsage(nr, 0)[0]);
		assertEquals("Hausverwaltung Schmidt", hbci.getOperation(nr, 0)[7]);
		assertEquals("00:00:00", hbci.getOperation(nr, 0)[11]);
		assertEquals("-850.0", hbci.getFieldOfOperation(nr, 0, de.lorviza.hbci.results.ManagerKUms.BETRAG));
		// Index 18 of the last booking holds the balance after it, equal to the getSaldo result
		// 5104.10.
		assertEquals("5104.1", hbci.getOperation(nr, 2)[18]);
		assertEquals(1, hbci.saveKontoauszug(nr, "auszug.txt"));
		// The result number indexes the stored results. "99" is beyond them and gives
		// ERR_INDEX_OUT_OF_BOUNDS; no file is written.
		assertEquals(Errors.ERR_INDEX_OUT_OF_BOUNDS, hbci.saveKontoauszug("99", "auszug99.txt"));
		assertTrue(new String(Files.readAllBytes(Paths.get("auszug.txt"))).contains(":25:12345678/1234567890"));
		assertEquals("90", hbci.getMaxTimeRange());
	}

	@Test
	public void statementOfMonthAndRange() {
		String month = new SimpleDateFormat("MM.yyyy").format(new Date());
		String nr = hbci.getCurrMonatUmsaetze("1234567890");
		// Field 10 of every booking must end in the current MM.yyyy. getMonatUmsaetze is passed
		// the zero-based Calendar.MONTH and must return the same count.
		for (int i = 0; i < hbci.getNumberOfOperations(nr); i++) assertTrue(hbci.getOperation(nr, i)[10].endsWith(month));
		String other = hbci.getMonatUmsaetze("1234567890", Calendar.getInstance().get(Calendar.MONTH));
		assertEquals(hbci.getNumberOfOperations(nr), hbci.getNumberOfOperations(other));
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -45);
		// A window starting 45 days back finds four bookings, one more than the 30-day query.
		String range = hbci.getUmsaetzeInZeitraum("1234567890", new SimpleDateFormat("dd.MM.yyyy").format(from.getTime()), "31.12.2099");
		assertEquals(4, hbci.getNumberOfOperations(range));
		// A start value that is not a date returns the parser's "Unparseable date" text in place
		// of a result index.
		assertTrue(hbci.getUmsaetzeInZeitraum("1234567890", "gestern", "31.12.2099").contains("Unparseable date"));
	}

	@Test
	public void newStatementsOnlyOnce() {
		assertEquals(1, hbci.getNumberOfOperations(hbci.getNewUmsaetze("1234567891")));
		assertEquals(0, hbci.getNumberOfOperations(hbci.getNewUmsaetze("1234567891")));
	}
}
