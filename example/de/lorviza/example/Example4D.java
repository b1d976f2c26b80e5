package de.lorviza.example;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIPinTanInterface;

/**
 * Beispiel: spielt den Part der 4D-Anwendung gegen die Stand-in-Bank (stubs/).
 * Argument: Port der Bank.
 */
public class Example4D {

	public static void main(String[] args) {
		String blz = "12345678", konto = "1234567890";
		HBCIPinTanInterface hbci = new HBCIPinTanInterface(1);
		hbci.setBankSettings(blz, "localhost/fints", "DE", "Base64", "300", "942", args[0], "localhost");
		hbci.setBankSetting(blz, "name", "Stand-in Testbank");
		hbci.saveSettingsChanges();
		hbci.checkCert(false);

		int result = hbci.initHBCI("user1", "user1", "12345", blz);
		if (result != Errors.OK) {
			System.out.println("Anmeldung fehlgeschlagen: " + result + "\n" + hbci.getLastException());
			return;
		}
		StringBuilder out = new StringBuilder("\n==== Konto " + konto + " ====\n");
		out.append("Saldo: ").append(hbci.getSaldo(konto)).append("\nUmsaetze der letzten 30 Tage:\n");
		String auszug = hbci.getUmsaetze(konto, 30);
		for (int i = 0; i < hbci.getNumberOfOperations(auszug); i++) {
			String[] op = hbci.getOperation(auszug, i);
			out.append(String.format("  %s %10s %s  %s (%s)%n", op[10], op[15], op[16], op[3], op[7]));
		}
		System.out.println(out);
	}
}
