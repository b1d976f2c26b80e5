/*
 * Exercises the settings store and card logins without a running bank. Values set on one
 * HBCIPinTanInterface are written to bankSettings.properties by saveSettingsChanges and read back
 * by a second instance. When that file is absent, the settings come from the bank code list and
 * are marked as defaults. Building an instance also prunes old log files, and card-based initHBCI
 * calls must fail without a reader. isOpen checks that the settings file is no longer held open
 * afterwards.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs ohne Bank: Bankeinstellungen und Chipkarten-Login ohne Kartenleser
 */
public class BankSettingsTest {

	@Test
	public void bankSettingsAreSavedAndReadByNewInstance() throws Exception {
		HBCIPinTanInterface hbci = new HBCIPinTanInterface(5);
		// setBankSettings returns 1 here. The positional values reappear at indices 2 to 7 of
		// getBankSettings: the host at 2, "942" at 6 and "3000" at 7. The name set below is at
		// index 1, and the last argument can be read as "hbciserver".
		assertEquals(1, hbci.setBankSettings("99912345", "localhost/fints", "DE", "Base64", "300", "942", "3000", "localhost"));
		hbci.setBankSetting("99912345", "name", "Testbank");
		// ein leerer Wert laesst die Einstellung stehen
		hbci.setBankSetting("99912345", "port", "");
		// The second instance below is created only after this save, so it reads the values from
		// the file.
		hbci.saveSettingsChanges();

		HBCIPinTanInterface other = new HBCIPinTanInterface(5);
		String[] settings = other.getBankSettings("99912345");
		assertEquals("Testbank", settings[1]);
		assertEquals("localhost/fints", settings[2]);
		assertEquals("942", settings[6]);
		assertEquals("3000", settings[7]);
		assertEquals("localhost", other.getBankSetting("99912345", "hbciserver"));
		assertEquals("false", other.getBankSetting("99912345", "isDefaultConfig"));
		assertFalse(BankTestBase.isOpen("bankSettings.properties"));
	}

	@Test
	public void defaultSettingsComeFromTheBlzList() throws Exception {
		// Deleting the settings file forces the default path, which getBankSetting then reports as
		// isDefaultConfig "true".
		new File("bankSettings.properties").delete();
		HBCIPinTanInterface hbci = new HBCIPinTanInterface(5);
		// 10050000: Berliner Sparkasse in hbci4j's blz.properties
		String[] settings = hbci.getBankSettings("10050000");
		assertTrue(settings[1].length() > 0);
		assertEquals("DE", settings[3]);
		assertEquals("Base64", settings[4]);
		assertEquals("991", settings[6]);
		assertEquals("443", settings[7]);
		assertEquals("true", hbci.getBankSetting("10050000", "isDefaultConfig"));
		assertFalse(BankTestBase.isOpen("bankSettings.properties"));
	}

	@Test
	public void oldestLogFilesAreCleared() throws Exception {
		File dir = new File("log/banking");
		dir.mkdirs();
		// Six log files dated day 1 to 6 are created. Their names differ only in the date, so
		// after sorting the last four are the newest.
		for (int tag = 1; tag <= 6; tag++) new File(dir, "banking_log 2000-01-0" + tag + " 00-00-00.txt").createNewFile();
		String[] vorher = dir.list();
		Arrays.sort(vorher);
		new HBCIPinTanInterface(5);
		// die neuesten vier bleiben, dazu kommt die Datei der neuen Schnittstelle
		for (int i = 0; i < vorher.length; i++) assertEquals(vorher[i], i >= vorher.length - 4, new File(dir, vorher[i]).exists());
	}

	@Test
	public void chipCardLoginWithoutReaderReturnsErrorCode() {
		HBCIChipCardInterface card = new HBCIChipCardInterface(5);
		// These settings use "None" and an empty sixth value, as for key files and cards. Each of
		// the three card interfaces must return a non-OK code from initHBCI; an exception would
		// fail the test.
		card.setBankSettings("99912345", "localhost/fints", "DE", "None", "300", "", "3000", "localhost");
		card.setBankSetting("99912345", "name", "Testbank");
		assertNotEquals(Errors.OK, card.initHBCI("user1", "user1", "12345", "99912345", "0", "1", "0", "1"));
		HBCIRSAInterface rsa = new HBCIRSAInterface(5);
		assertNotEquals(Errors.OK, rsa.initHBCI("user1", "user1", "12345", "99912345", "0", "1", "0", "1"));
		HBCIDDVInterface ddv = new HBCIDDVInterface(5);
		assertNotEquals(Errors.OK, ddv.initHBCI("user1", "user1", "12345", "99912345", "1", "libctapi.so", "0", "1", "1", "0"));
	}
}
