/*
 * Logs in to a bank over the PIN/TAN interface at the port given as first argument, then prints
 * one account's balance and its operations of the last 30 days. It then places a SEPA transfer,
 * reads a TAN from the console, and prints the result and the new balance. Settings are saved and
 * initHBCI succeeds before any account call.
 */
package de.lorviza.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIPinTanInterface;

/**
 * Beispiel: spielt den Part der 4D-Anwendung gegen die Stand-in-Bank (stubs/).
 * Argument: Port der Bank.
 */
public class Example4D {

	public static void main(String[] args) throws Exception {
		String blz = "12345678", konto = "1234567890";
		HBCIPinTanInterface hbci = new HBCIPinTanInterface(1);
		// args[0] is required; with no argument the program ends with
		// ArrayIndexOutOfBoundsException.
		hbci.setBankSettings(blz, "localhost/fints", "DE", "Base64", "300", "942", args[0], "localhost");
		hbci.setBankSetting(blz, "name", "Stand-in Testbank");
		hbci.saveSettingsChanges();
		hbci.checkCert(false);
		hbci.setTanMediaAlias("Handy Max");

		int result = hbci.initHBCI("user1", "user1", "12345", blz);
		// Any result other than Errors.OK stops here, so no account call runs without a login.
		if (result != Errors.OK) {
			System.out.println("Anmeldung fehlgeschlagen: " + result + "\n" + hbci.getLastException());
			return;
		}
		StringBuilder out = new StringBuilder("\n==== Konto " + konto + " ====\n");
		out.append("Saldo: ").append(hbci.getSaldo(konto)).append("\nUmsaetze der letzten 30 Tage:\n");
		String auszug = hbci.getUmsaetze(konto, 30);
		for (int i = 0; i < hbci.getNumberOfOperations(auszug); i++) {
			String[] op = hbci.getOperation(auszug, i);
			// %10s right-aligns field 15 in ten characters.
			out.append(String.format("  %s %10s %s  %s (%s)%n", op[10], op[15], op[16], op[3], op[7]));
		}
		System.out.println(out);

		// SEPA-Ueberweisung auf das zweite Girokonto; die TAN kommt per "SMS" (Konsole der Bank)
		String challenge = hbci.makeUebSEPA("TESTDEFFXXX", "DE87123456781234567890", "Max Mustermann", "TESTDEFFXXX",
				"DE60123456781234567891", "Max Mustermann", "25.00", "Beispiel-Ueberweisung");
		System.out.print("\n" + challenge + "\nTAN: ");
		String tan = new BufferedReader(new InputStreamReader(System.in)).readLine();
		// readLine gives null at end of input; that is sent as an empty TAN, so trim never sees
		// null.
		System.out.println("Ueberweisung: " + hbci.execute(tan == null ? "" : tan.trim()));
		System.out.println("Saldo " + konto + ": " + hbci.getSaldo(konto));
	}
}
