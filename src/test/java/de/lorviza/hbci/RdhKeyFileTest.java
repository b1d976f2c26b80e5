/*
 * Tests RDH key files against the bank over TCP port 3000. A first initHBCI whose last flag is
 * false creates the file and returns 10, with an INI letter and the bank key available. A new
 * interface opened with true then uses that file for the balance and the bookings. The class setup
 * empties keys/ and deletes passports/user1-alt.rdh, so every run starts by creating the files.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schluesseldateien (RDH) gegen die Stand-in-Bank ueber TCP (Port 3000, wie hbci4j ihn nutzt)
 */
public class RdhKeyFileTest extends BankTestBase {

	@BeforeClass
	public static void startTcp() throws Exception {
		bank.startTcp(3000);
		new File("keys").mkdirs();
		for (File f : new File("keys").listFiles()) f.delete();
		new File("passports/user1-alt.rdh").delete();
	}

	/** Erste Anmeldung mit neuer Datei, dann mit der Datei Saldo und Umsaetze */
	static void newFileThenJobs(String profile) {
		// The profile string is both part of the file name and the profile argument; "10", for
		// example, gives keys/user1-10.rdh.
		String file = new File("keys/user1-" + profile + ".rdh").getAbsolutePath();
		HBCIRDHXInterface first = settings(new HBCIRDHXInterface(3));
		assertEquals(10, first.initHBCI("user1", "user1", "geheim123", BLZ, file, profile, false));
		assertTrue(first.getinitLetter().contains("INI-Brief"));
		assertTrue(first.getBankPK().length() > 0);
		// The first interface is released before the second is built, because hbci4j keeps the
		// first interface's callback until release.
		first.release();
		HBCIRDHXInterface hbci = new HBCIRDHXInterface(3);
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "geheim123", BLZ, file, profile, true));
		assertEquals("5104.10 EUR", hbci.getSaldo("1234567890"));
		assertEquals(3, hbci.getNumberOfOperations(hbci.getUmsaetze("1234567890", 30)));
		hbci.release();
	}

	@Test
	public void rdh10KeyFile() {
		newFileThenJobs("10");
	}

	@Test
	public void rdh1KeyFileAndDeprecatedInterface() {
		newFileThenJobs("1");
		HBCIRDHInterface first = settings(new HBCIRDHInterface(3));
		// The deprecated five-argument form takes a bare file name, user1-alt.rdh, which the class
		// setup deletes from passports/ beforehand.
		assertEquals(10, first.initHBCI("user1", "user1", "geheim123", BLZ, "user1-alt.rdh"));
		first.release();
		HBCIRDHInterface hbci = new HBCIRDHInterface(3);
		assertEquals(Errors.OK, hbci.initHBCI("user1", "user1", "geheim123", BLZ, "user1-alt.rdh"));
		assertEquals("5104.10 EUR", hbci.getSaldo("1234567890"));
		hbci.release();
	}

	@Test
	public void keyFileErrors() {
		HBCIRDHXInterface hbci = settings(new HBCIRDHXInterface(3));
		// Creating a file in a directory that does not exist gives -11. Opening a missing file
		// with true gives -9.
		assertEquals(-11, hbci.initHBCI("user1", "user1", "geheim123", BLZ, "/nicht/vorhanden/k.rdh", "10", false));
		assertEquals(-9, hbci.initHBCI("user1", "user1", "geheim123", BLZ, new File("keys/fehlt.rdh").getAbsolutePath(), "10", true));
		String file = new File("keys/pw.rdh").getAbsolutePath();
		assertEquals(10, hbci.initHBCI("user1", "user1", "geheim123", BLZ, file, "1", false));
		hbci.release();
		// The pw.rdh file created with "geheim123" must not open with a different password.
		assertNotEquals(Errors.OK, new HBCIRDHXInterface(3).initHBCI("user1", "user1", "falsch", BLZ, file, "1", true));
	}
}
