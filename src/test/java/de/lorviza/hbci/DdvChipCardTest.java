/*
 * Inserts a newly issued DDV card into the test card reader and logs in with HBCIChipCardInterface
 * over TCP port 3000. It expects the same giro balance, 5104.10 EUR, and the same three bookings
 * in 30 days that the PIN/TAN tests see.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.lorviza.standinbank.CardReader;

/**
 * DDV-Chipkarte der Stand-in-Bank im Stand-in-Kartenleser (PC/SC): Anmeldung, Saldo und Umsaetze im verschluesselten Dialog
 */
public class DdvChipCardTest extends BankTestBase {

	@Test
	public void ddvCardLogsInAndReadsAccount() throws Exception {
		bank.startTcp(3000);
		CardReader.insert(bank.issueDdvCard("user1"));
		HBCIChipCardInterface hbci = settings(new HBCIChipCardInterface(3));
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ, "", "1", "0", "1"));
		assertEquals("5104.10 EUR", hbci.getSaldo(GIRO));
		assertEquals(3, hbci.getNumberOfOperations(hbci.getUmsaetze(GIRO, 30)));
	}
}
