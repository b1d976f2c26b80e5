package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.lorviza.standinbank.CardReader;

/**
 * RSA-Chipkarte der Stand-in-Bank im Stand-in-Kartenleser: Anmeldung mit den Schluesseln der Karte (RDH-1), Saldo
 */
public class RsaChipCardTest extends BankTestBase {

	@Test
	public void rsaCardLogsInAndReadsBalance() throws Exception {
		// Chip card logins use TCP port 3000 as configured by settings().
		bank.startTcp(3000);
		CardReader.insert(bank.issueRsaCard("user1"));
		HBCIRSAInterface hbci = settings(new HBCIRSAInterface(3));
		// Login uses the keys on the card; only the balance is checked.
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ, "", "1", "0", "1"));
		assertEquals("5104.10 EUR", hbci.getSaldo(GIRO));
	}
}
