/*
 * Covers PIN/TAN login through hbci() and initHBCI. It checks the data returned by a successful
 * login and the result for each failure: wrong PIN, an unconfigured bank code, changed
 * credentials, user3, a strict certificate check and deleted passports. Each test builds its own
 * interface, and hbci() releases the previous one first.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * PIN/TAN-Anmeldung gegen die Stand-in-Bank und ihre Fehlerpfade
 */
public class PinTanLoginTest extends BankTestBase {

	@Test
	public void loginGivesBankAndUserData() {
		HBCIPinTanInterface hbci = hbci();
		hbci.setLogLevel(1);
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
		assertEquals(1, hbci.getLogLevel());
		assertTrue(hbci.getSystemID().startsWith("SYSUSER1"));
		// BPD and UPD are checked as text for one known entry each; they are not parsed.
		assertTrue(hbci.getBPD().contains("BPA.kiname=Stand-in Testbank"));
		assertTrue(hbci.getUPD().contains("iban=DE87123456781234567890"));
		assertTrue(Arrays.asList(hbci.getSupportedHBCIVersion()).contains("300"));
		// Only the first entries of each mechanism list are compared. getBankSupportetSecMech
		// lists code and name pairs, so its four entries cover "999" and "942".
		assertArrayEquals(new String[] { "942", "mobileTAN" }, Arrays.copyOf(hbci.getSupportedSecMech(), 2));
		assertArrayEquals(new String[] { "942", "mobileTAN" }, Arrays.copyOf(hbci.getZugelassenePINTANVerfahren(), 2));
		assertArrayEquals(new String[] { "999", "Einschritt-Verfahren", "942", "mobileTAN" }, Arrays.copyOf(hbci.getBankSupportetSecMech(), 4));
	}

	@Test
	public void wrongPinIsRefusedWithReason() {
		HBCIPinTanInterface hbci = hbci();
		assertNotEquals(Errors.OK, hbci.initHBCI("user1", "user1", "99999", BLZ));
		assertTrue(hbci.getLastException().contains("9931"));
	}

	@Test
	public void bankWithoutSettingsIsMinus12() {
		// Bank code 87654321 is never configured through setBankSettings, and initHBCI reports
		// that as -12.
		assertEquals(-12, hbci().initHBCI("user1", "user1", "12345", "87654321"));
	}

	@Test
	public void changedLoginDataAreHandedToCaller() {
		HBCIPinTanInterface hbci = hbci();
		// For user2, initHBCI returns ERR_HBCI_LOGINCREDENTIALS. getChangedLoginCredentials must
		// then contain both new values, in any order.
		assertEquals(Errors.ERR_HBCI_LOGINCREDENTIALS, hbci.initHBCI("user2", "user2", "12345", BLZ));
		String[] data = hbci.getChangedLoginCredentials();
		assertTrue(Arrays.asList(data).containsAll(Arrays.asList("user2neu", "kunde2neu")));
	}

	@Test
	public void blockedAccountIsMinus20() {
		assertEquals(-20, hbci().initHBCI("user3", "user3", "12345", BLZ));
	}

	@Test
	public void unknownCertificateIsRefused() {
		HBCIPinTanInterface hbci = hbci();
		// Turns back on the certificate check that hbci() disabled. No truststore is set here,
		// unlike in StatementsTest, and the login must fail.
		hbci.checkCert(true);
		assertNotEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
	}

	@Test
	public void deletedPassportsStartAfresh() {
		HBCIPinTanInterface hbci = login("user1");
		// deleteonePass removes the passport files whose names contain the bank code, and a
		// following initHBCI must still log in. deleteTempData then removes every file with
		// "pintan" in its name.
		hbci.deleteonePass(BLZ);
		assertEquals(0, new File("passports").list((dir, name) -> name.contains(BLZ)).length);
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "12345", BLZ));
		hbci.deleteTempData();
		assertEquals(0, new File("passports").list((dir, name) -> name.contains("pintan")).length);
	}
}
