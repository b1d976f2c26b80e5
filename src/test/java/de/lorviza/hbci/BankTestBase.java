package de.lorviza.hbci;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import de.lorviza.standinbank.StandInBank;

/**
 * Startet die Stand-in-Bank (stubs/) fuer die Tests einer Klasse und meldet Kunden an wie ein Aufrufer.
 */
public abstract class BankTestBase {

	/**
	 * Bank code and user1's two giro accounts at the StandInBank.
	 */
	static final String BLZ = "12345678", GIRO = "1234567890", GIRO2 = "1234567891";
	static StandInBank bank;
	/** hbci4j 3.x behaelt den Callback der ersten Schnittstelle, bis sie mit release() freigegeben wird */
	static HBCIPinTanInterface last;

	@BeforeClass
	public static void startBank() throws Exception {
		// The port is not fixed; hbci() writes bank.port() into the settings.
		bank = new StandInBank().start(0);
	}

	@AfterClass
	public static void stopBank() {
		bank.stop();
	}

	/** Neue Schnittstelle, Bankeinstellungen auf die Stand-in-Bank, alte Passports entfernt */
	static HBCIPinTanInterface hbci() {
		try {
			// Per the field comment, the previous interface must be released first, or hbci4j
			// keeps its callback.
			if (last != null) last.release();
		} catch (RuntimeException schonFreigegeben) {
			// initHBCI gibt nach einer fehlgeschlagenen Anmeldung selbst frei
		}
		// Kept so that the next call can release it.
		HBCIPinTanInterface hbci = last = new HBCIPinTanInterface(3);
		hbci.setBankSettings(BLZ, "localhost/fints", "DE", "Base64", "300", "942", "" + bank.port(), "localhost");
		hbci.setBankSetting(BLZ, "name", "Stand-in Testbank");
		hbci.saveSettingsChanges();
		// Certificate check off by default; StatementsTest turns it on with the bank's truststore.
		hbci.checkCert(false);
		hbci.setTanMediaAlias("Handy Max");
		// Removes passports of earlier logins so each test starts without stored dialog data.
		hbci.deleteTempData();
		return hbci;
	}

	/** Bankeinstellungen fuer Schluesseldateien und Chipkarten: HBCI ueber TCP (Port 3000) */
	static <T extends HBCIInterface> T settings(T hbci) {
		// Port 3000 is fixed, so tests using these settings call bank.startTcp(3000) first.
		hbci.setBankSettings(BLZ, "localhost/fints", "DE", "None", "300", "", "3000", "localhost");
		hbci.setBankSetting(BLZ, "name", "Stand-in Testbank");
		hbci.saveSettingsChanges();
		return hbci;
	}

	/** Wie ein Mensch: die Aufforderung lesen, die TAN vom Telefon abtippen, execute(tan) */
	static String withTan(HBCIPinTanInterface hbci, String challenge) throws InterruptedException {
		// Fails with the challenge as message when the bank did not ask for an SMS TAN.
		org.junit.Assert.assertTrue(challenge, challenge.contains("per SMS an"));
		Thread.sleep(300);
		// Uses the last TAN the bank issued to user1, so only one TAN request may be open at a
		// time.
		return hbci.execute(bank.lastTan("user1"));
	}

	/** Gebuchter Saldo eines Kontos */
	static java.math.BigDecimal saldo(HBCIPinTanInterface hbci, String konto) {
		// "5104.10 EUR" becomes 5104.10 with scale 2; BigDecimal.equals compares scale, so sums
		// like subtract("10.50") must keep it.
		return new java.math.BigDecimal(hbci.getSaldo(konto).replace(" EUR", ""));
	}

	/** Ob dieser Prozess die Datei offen haelt (Linux: /proc/self/fd) */
	static boolean isOpen(String name) throws java.io.IOException {
		// Needs Linux /proc; only the trailing file name is matched, so a file of that name in any
		// directory counts.
		for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) if (fd.getCanonicalPath().endsWith("/" + name)) return true;
		return false;
	}

	static HBCIPinTanInterface login(String user) {
		HBCIPinTanInterface hbci = hbci();
		// Every login uses PIN 12345.
		org.junit.Assert.assertEquals(Errors.OK, hbci.initHBCI(user, user, "12345", BLZ));
		return hbci;
	}
}
