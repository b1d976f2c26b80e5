package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Fuer den Fiducia-Server schickt makeLast die Lastschrift als Sammellastschrift.
 * Der Hostname zeigt in den Tests auf diese Maschine (stubs/data/hosts).
 */
public class FiduciaDebitTest extends BankTestBase {

	@Test
	public void debitGoesAsBatchToFiducia() throws Exception {
		HBCIPinTanInterface hbci = hbci();
		// This host makes makeLast send a batch debit; stubs/data/hosts resolves it to this
		// machine, so the StandInBank still answers.
		hbci.setBankSetting(BLZ, "host", "hbci11.fiducia.de/cgi-bin/hbciservlet");
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
		assertEquals("OK", withTan(hbci, hbci.makeLast("1234567890", BLZ, "1234567891", "9.00", "Max Mustermann", "", "Beitrag", "")));
		// Read from the debtor account GIRO2 over the last day; its newest entry is the batch with
		// a negative amount.
		String nr = hbci.getUmsaetze("1234567891", 1);
		String[] last = hbci.getOperation(nr, hbci.getNumberOfOperations(nr) - 1);
		assertEquals("SAMMELLASTSCHRIFT", last[1]);
		assertEquals("-9.0", last[15]);
	}
}
