/*
 * Checks that a DDV card is refused with a wrong PIN and then with an empty reader. After the
 * failed login, getSaldo must not return an "EUR" balance. The second, empty-reader attempt must
 * also return within ten seconds rather than wait on the reader.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.lorviza.standinbank.CardReader;

/**
 * Chipkarte mit falscher PIN und leerer Kartenleser
 */
public class ChipCardErrorsTest extends BankTestBase {

	@Test
	public void wrongPinAndEmptyReaderAreRefused() throws Exception {
		bank.startTcp(3000);
		CardReader.insert(bank.issueDdvCard("user1"));
		HBCIChipCardInterface hbci = settings(new HBCIChipCardInterface(3));
		assertNotEquals(Errors.OK, hbci.initHBCI("user1", "user1", "99999", BLZ, "", "1", "0", "1"));
		assertFalse(hbci.getSaldo(GIRO).endsWith("EUR"));
		CardReader.eject();
		long start = System.currentTimeMillis();
		assertNotEquals(Errors.OK, settings(new HBCIChipCardInterface(3)).initHBCI("user1", "user1", "99999", BLZ, "", "1", "0", "1"));
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
