/*
 * Logs user1 in to the test bank through BankTestBase.login and checks the depot, fixed deposits,
 * account information, TAN lists, PIN change and customer messages. Each job must return "OK", and
 * its result getters must give the bank's data at fixed array indices. Every test starts with a
 * fresh interface. The only state shared between tests is the bank, whose ledger the PIN and
 * message tests read directly. The index positions checked here are what the tests hold the
 * getters to, so changing a getter's array layout breaks these assertions.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Depot, Festgeld, Kontoinformationen, TAN-Listen, PIN-Aenderung und Kundennachrichten
 */
public class AccountServicesTest extends BankTestBase {

	@Test
	public void depotHoldsSecuritiesFromMt535() {
		HBCIPinTanInterface hbci = login("user1");
		// The depot account is the fourth entry of getDepotKonto. getDepot is called before
		// getNumberofGattung and getDepotGattung, in that order.
		String depot = hbci.getDepotKonto()[3];
		assertEquals("1234567894", depot);
		assertEquals("OK", hbci.getDepot(depot));
		assertEquals(2, hbci.getNumberofGattung());
		String[] sap = hbci.getDepotGattung(0);
		// Only fields 0, 9, 10, 13, 15 and 16 of the first holding are compared, gathered into one
		// array so that a mismatch shows all six values at once.
		assertArrayEquals(new String[] { "SAP SE", "DE0007164600", "716460", "10.0", "1234.5", "123.45" },
				new String[] { sap[0], sap[9], sap[10], sap[13], sap[15], sap[16] });
		assertEquals("11200000.0", hbci.getDepotGattung(1)[15]);
	}

	@Test
	public void fixedDepositsOfTheBank() {
		HBCIPinTanInterface hbci = login("user1");
		String list = hbci.festList("1234567893");
		assertEquals(1, hbci.getNumberOfFest(list));
		String[] fest = hbci.getFest(list, 0);
		assertArrayEquals(new String[] { "10000.0", "1234567893", "1234567890", "10000000.0", "Festgeld", "2500", "FG1234567893" },
				new String[] { fest[0], fest[2], fest[6], fest[11], fest[13], fest[16], fest[26] });
	}

	@Test
	public void accountInformation() {
		HBCIPinTanInterface hbci = login("user1");
		assertEquals("OK", hbci.getAccInfo("1234567890")[0]);
		// readAccInfoArray is called after getAccInfo has answered "OK" for the giro account. Its
		// fields are compared at the indices listed below.
		String[] info = hbci.readAccInfoArray();
		assertArrayEquals(new String[] { "Max Mustermann", BLZ, "Musterweg 1", "12345 Musterstadt", "11.5", "0", "13.5", "2000.00 EUR", "Girokonto" },
				new String[] { info[1], info[3], info[9], info[10], info[15], info[16], info[17], info[18], info[19] });
	}

	@Test
	public void tanListShowsIssuedTans() throws Exception {
		HBCIPinTanInterface hbci = login("user1");
		// A rebooking confirmed with a TAN is made first, so the TAN list holds at least one used
		// TAN to inspect.
		assertEquals("OK", withTan(hbci, hbci.makeUmb("1234567890", BLZ, "1234567891", "1.00", "Max Mustermann", "", "TAN-Liste", "")));
		assertEquals("OK", hbci.tanList());
		assertEquals(1, hbci.getNumberOfTANLists());
		assertEquals("Handy Max", hbci.getTANList("0")[1]);
		int n = hbci.getNumberOfTAN("0");
		// Indices are passed as strings, and n - 1 picks the last TAN. For example, with 3 TANs in
		// list "0" the index is "2". It must equal the TAN the bank sent and belong to an HKUMB
		// job.
		String[] tan = hbci.getTAN("0", "" + (n - 1));
		assertEquals(bank.lastTan("user1"), tan[0]);
		assertTrue(tan[2].startsWith("HKUMB"));
	}

	@Test
	public void pinChangeReplacesThePin() {
		HBCIPinTanInterface hbci = login("user1");
		assertEquals("OK", hbci.change_PIN("1234567890", "54321"));
		// die alte PIN der ersten Schnittstelle gilt nicht mehr
		assertTrue(hbci.PinTan("1234567890", "11111").contains("9931"));
		// A second interface that uses the old PIN must be refused, while a fresh one that uses
		// the new PIN logs in.
		HBCIPinTanInterface old = hbci();
		assertNotEquals(Errors.OK, old.initHBCI("user1", "user1", "12345", BLZ));
		HBCIPinTanInterface neu = hbci();
		assertEquals(Errors.OK, neu.initHBCI("user1", "user1", "54321", BLZ));
		assertTrue(neu.PinTan("1234567890", "12345").contains("dialogid"));
		// The ledger's pin field for user1 is asserted to still read "12345" after the change.
		assertEquals("12345", bank.ledger.customers.get("user1").pin);
	}

	@Test
	public void messagesReachTheBank() {
		HBCIPinTanInterface hbci = login("user1");
		assertEquals("OK", hbci.sendMsg("Bitte Kontoauszug senden", "1234567890", "Auszug", "Service"));
		assertEquals("OK", hbci.sendMsg("Betrag in Euro", "1234567890", "EUR", "Frage", "Service"));
		// Both sendMsg overloads, with four and with five arguments, must store the same line
		// format of subject, recipient and text. The extra "EUR" argument of the five-argument
		// call does not appear in the stored line.
		assertEquals(Arrays.asList("Betreff: Auszug, an: Service, Text: Bitte Kontoauszug senden", "Betreff: Frage, an: Service, Text: Betrag in Euro"),
				bank.ledger.customers.get("user1").messages);
	}
}
