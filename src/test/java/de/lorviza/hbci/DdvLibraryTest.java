/*
 * Starts the bank's TCP listener once for the class. Each test gets a newly issued card and a new
 * HBCIDDVInterface that setDDVLibName points at a replacement native library. The interface is
 * released after every test. Both the ten-argument and the four-argument initHBCI must log in with
 * the right PIN, and a wrong PIN must be refused.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.lorviza.standinbank.CardReader;

/**
 * DDV-Chipkarte ueber die Stand-in-Bibliothek fuer hbci4j's native DDV-Bibliothek (stubs/native)
 */
public class DdvLibraryTest extends BankTestBase {

	/**
	 * Rebuilt in newCard before every test and released in release after it, so each initHBCI call
	 * runs on an unused interface.
	 */
	HBCIDDVInterface hbci;

	@BeforeClass
	public static void startTcp() throws Exception {
		bank.startTcp(3000);
	}

	/** jeder Test mit einer neuen Karte der Bank */
	@Before
	public void newCard() {
		CardReader.insert(bank.issueDdvCard("user1"));
		hbci = settings(new HBCIDDVInterface(3));
		hbci.setDDVLibName("libhbci4java-card-standin.so");
	}

	/** hbci4j behaelt den Callback der Schnittstelle bis release() */
	@After
	public void release() {
		hbci.release();
	}

	@Test
	public void cardReaderParametersLogInAndReadBalance() {
		// The ten-argument form carries the card reader parameters. The same login then reads the
		// giro balance over the card's session.
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ, "1", "libctapi.so", "0", "1", "1", "0"));
		assertEquals("5104.10 EUR", hbci.getSaldo(GIRO));
	}

	@Test
	public void deprecatedInitLogsIn() {
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
	}

	@Test
	public void wrongPinIsRefused() {
		assertNotEquals(Errors.OK, hbci.initHBCI("user1", "user1", "99999", BLZ, "1", "libctapi.so", "0", "1", "1", "0"));
	}
}
