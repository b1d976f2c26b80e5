/*
 * Stand-in for a bank's server, used by the tests and the example (see README).
 * The bank's books: customers, accounts and booked transactions, read from stubs/data/standin-bank.txt.
 */
package de.lorviza.standinbank;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ledger {

	public static class Customer {
		public String userId, customerId, pin, name, state, newUserId, newCustomerId, sysId;
		/** RDH: Profil und oeffentlicher Chiffrierschluessel des Kunden (aus HKSAK) */
		public String profile, encKeyName;
		public BigInteger encModulus, encExponent;
		/** DDV-Chipkarte, die die Bank ausgegeben hat: Signier- und Chiffrierschluessel (2-Key-Triple-DES) */
		public byte[] ddvSigKey, ddvEncKey;
		public final Map<String, String> phones = new LinkedHashMap<>();
		public final List<Account> accounts = new ArrayList<>();
		/** ausgegebene TANs: Medium, TAN, Verwendungscode, Verwendung, Datum, Uhrzeit */
		public final List<String[]> tans = new ArrayList<>();
		/** Nachrichten an die Bank */
		public final List<String> messages = new ArrayList<>();
	}

	public static class Account {
		public String number, iban, bic, product, currency, owner, street, city, credit;
		public String[] rates;
		public BigDecimal opening;
		/** Depot: Wertpapiere (ISIN, WKN, Name, Stueck, Kurs, Waehrung); Festgeld: Belastungskonto, Zins, Beginn, Ende */
		public final List<String[]> securities = new ArrayList<>();
		public String[] fixed;
		public Customer customer;
		public final List<Booking> bookings = new ArrayList<>();
		/** Anzahl der Buchungen, die KUmsNew schon geliefert hat */
		public int deliveredNew;
	}

	public static class Booking {
		public LocalDate date;
		public BigDecimal amount;
		public String[] usage;
		public String text, name, iban, bic;
	}

	public String blz, bankName, bic;
	public final Map<String, Customer> customers = new LinkedHashMap<>();
	public final Map<String, Account> accounts = new LinkedHashMap<>();

	public Ledger(InputStream seed) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.isBlank()) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "bank":
				blz = f[1]; bankName = f[2]; bic = f[3];
				break;
			case "customer": {
				Customer c = new Customer();
				c.userId = f[1]; c.customerId = f[2]; c.pin = f[3]; c.name = f[4];
				String[] st = f[5].split(":");
				c.state = st[0];
				if (st.length > 2) { c.newUserId = st[1]; c.newCustomerId = st[2]; }
				for (String p : f[6].split(",")) if (p.contains("=")) c.phones.put(p.split("=")[0], p.split("=")[1]);
				customers.put(c.userId, c);
				break;
			}
			case "account": {
				Account a = new Account();
				a.customer = customers.get(f[1]);
				a.number = f[2]; a.iban = f[3]; a.bic = f[4]; a.product = f[5]; a.currency = f[6];
				a.opening = new BigDecimal(f[7]); a.owner = f[8]; a.street = f[9]; a.city = f[10];
				a.rates = f[11].split("/"); a.credit = f[12];
				a.customer.accounts.add(a);
				accounts.put(a.number, a);
				break;
			}
			case "security":
				accounts.get(f[1]).securities.add(java.util.Arrays.copyOfRange(f, 2, 8));
				break;
			case "fixed":
				accounts.get(f[1]).fixed = java.util.Arrays.copyOfRange(f, 2, 6);
				break;
			case "booking":
				book(accounts.get(f[1]), LocalDate.now().plusDays(Integer.parseInt(f[2])), new BigDecimal(f[3]),
						f[3].startsWith("-") ? "UEBERWEISUNG" : "GUTSCHRIFT", f[5], f[6], f[7], f[4]);
				break;
			}
		}
	}

	/** Kunde zu einer Benutzer- oder Kunden-ID (auch der geaenderten) */
	public Customer customer(String id) {
		for (Customer c : customers.values())
			if (id.equals(c.userId) || id.equals(c.customerId) || id.equals(c.newUserId) || id.equals(c.newCustomerId)) return c;
		return null;
	}

	/** Konto nach Kontonummer oder IBAN */
	public Account account(String numberOrIban) {
		for (Account a : accounts.values())
			if (a.number.equals(numberOrIban) || a.iban.equals(numberOrIban)) return a;
		return null;
	}

	public synchronized void book(Account a, LocalDate date, BigDecimal amount, String text, String name, String iban, String bic, String... usage) {
		Booking b = new Booking();
		b.date = date; b.amount = amount; b.text = text; b.name = name; b.iban = iban; b.bic = bic; b.usage = usage;
		int i = a.bookings.size();
		while (i > 0 && a.bookings.get(i - 1).date.isAfter(date)) i--;
		a.bookings.add(i, b);
	}

	/** Gebuchter Saldo bis einschliesslich date */
	public synchronized BigDecimal balance(Account a, LocalDate date) {
		BigDecimal s = a.opening;
		for (Booking b : a.bookings) if (!b.date.isAfter(date)) s = s.add(b.amount);
		return s;
	}

	/** MT940-Auszug der Buchungen im Zeitraum */
	public synchronized String mt940(Account a, List<Booking> list, LocalDate from) {
		DateTimeFormatter d6 = DateTimeFormatter.ofPattern("yyMMdd"), d4 = DateTimeFormatter.ofPattern("MMdd");
		BigDecimal s = balance(a, from.minusDays(1));
		StringBuilder m = new StringBuilder();
		m.append(":20:STARTUMS\r\n:25:").append(blz).append('/').append(a.number).append("\r\n:28C:0\r\n");
		m.append(":60F:").append(cd(s)).append(from.format(d6)).append(a.currency).append(Fints.wrt(s)).append("\r\n");
		LocalDate last = from;
		for (Booking b : list) {
			s = s.add(b.amount);
			last = b.date;
			m.append(":61:").append(b.date.format(d6)).append(b.date.format(d4)).append(cd(b.amount))
					.append(Fints.wrt(b.amount)).append("NTRFNONREF\r\n");
			m.append(":86:").append(b.amount.signum() < 0 ? "020" : "051").append("?00").append(b.text).append("?10931");
			for (int i = 0; i < b.usage.length && i < 10; i++) m.append("?2").append(i).append(b.usage[i]);
			m.append("?30").append(b.bic).append("?31").append(b.iban).append("?32").append(b.name).append("\r\n");
		}
		m.append(":62F:").append(cd(s)).append(last.format(d6)).append(a.currency).append(Fints.wrt(s)).append("\r\n-\r\n");
		return m.toString();
	}

	private static String cd(BigDecimal v) {
		return v.signum() < 0 ? "D" : "C";
	}
}
