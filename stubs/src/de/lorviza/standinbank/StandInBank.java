/*
 * Stand-in for a bank's server, used by the tests and the example (see README).
 * A FinTS 3.0 PIN/TAN server on loopback (HTTPS, base64 bodies as hbci4j's CommPinTan sends them)
 * that keeps its customers' accounts (Ledger) and does the work of each order it accepts.
 */
package de.lorviza.standinbank;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kapott.hbci.swift.DTAUS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import de.lorviza.standinbank.Fints.Seg;
import de.lorviza.standinbank.Ledger.Account;
import de.lorviza.standinbank.Ledger.Booking;
import de.lorviza.standinbank.Ledger.Customer;

public class StandInBank {

	public static final String STOREPASS = "standin";
	/** Schluessel und Zertifikat der Bank, beim ersten Start mit keytool erzeugt */
	public static final File KEYSTORE = new File("standin-bank.p12");
	/** Truststore mit dem Zertifikat der Bank, fuer checkCert(true) und setCertfile */
	public static final File TRUSTSTORE = new File("standin-bank-trust.jks");

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final String BPD_VERSION = "5", UPD_VERSION = "4";
	/** Geschaeftsvorfaelle: Segment, Version, TAN noetig */
	static final String[][] JOBS = {
		{ "HKSPA", "1", "N" }, { "HKSAL", "7", "N" }, { "HKKAZ", "7", "N" }, { "HKKAN", "7", "N" }, { "HKTAB", "4", "N" },
		{ "HKUEB", "5", "J" }, { "HKUMB", "2", "J" }, { "HKAOM", "2", "J" }, { "HKCCS", "1", "J" }, { "HKLAS", "5", "J" },
		{ "HKDSE", "1", "J" }, { "HKSUB", "6", "J" }, { "HKSLA", "6", "J" },
		{ "HKDAE", "5", "J" }, { "HKDAB", "5", "N" }, { "HKDAN", "5", "J" }, { "HKDAL", "4", "J" },
		{ "HKTUE", "4", "J" }, { "HKTUB", "3", "N" }, { "HKTUA", "4", "J" }, { "HKTUL", "3", "J" },
		{ "HKWPD", "6", "N" }, { "HKFGB", "4", "N" }, { "HKKIF", "2", "N" }, { "HKTAZ", "1", "N" }, { "HKPAE", "1", "N" },
		{ "HKKDM", "3", "N" },
	};
	/** Verwendungscode einer TAN (HITAZ) je Auftragsart */
	static final Map<String, String> TAN_USAGE = Map.ofEntries(Map.entry("HKUEB", "7"), Map.entry("HKAOM", "22"),
			Map.entry("HKCCS", "7"), Map.entry("HKSUB", "7"), Map.entry("HKUMB", "24"), Map.entry("HKLAS", "20"),
			Map.entry("HKDSE", "20"), Map.entry("HKSLA", "20"), Map.entry("HKTUE", "23"), Map.entry("HKTUA", "23"),
			Map.entry("HKTUL", "23"), Map.entry("HKDAE", "9"), Map.entry("HKDAN", "9"), Map.entry("HKDAL", "9"));
	static final String DAYS = "01020304050607080910111213141516171819202122232425262728293031";

	/** Buchungstext je Auftragsart */
	static final Map<String, String> TEXTS = Map.of("HKUEB", "UEBERWEISUNG", "HKUMB", "UMBUCHUNG", "HKAOM", "AUSLANDSUEBERWEISUNG",
			"HKCCS", "SEPA-UEBERWEISUNG", "HKLAS", "LASTSCHRIFT", "HKDSE", "SEPA-LASTSCHRIFT", "HKSUB", "SAMMELUEBERWEISUNG",
			"HKSLA", "SAMMELLASTSCHRIFT");

	public final Ledger ledger;
	private final Rdh rdh = new Rdh();
	private final Map<String, Dialog> dialogs = new ConcurrentHashMap<>();
	/** Dauerauftraege (DA...) und Terminueberweisungen (TU...), die die Bank fuehrt */
	private final Map<String, Order> orders = new LinkedHashMap<>();
	/** zuletzt per SMS versandte TAN je Benutzer */
	private final Map<String, String> sentTans = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int counter;
	private HttpsServer server;
	private ServerSocket tcp;

	static class Dialog {
		String id;
		Customer customer;
		String userId;
		Pending pending;
	}

	/** Gefuehrter Auftrag: Kontoverbindungen bis Verwendungszweck wie im Segment, Termin bzw. Turnus */
	static class Order {
		String id, date, details;
		Account account;
		List<String> degs = new ArrayList<>();
	}

	/** Auftrag, der auf seine TAN wartet */
	static class Pending {
		Seg seg;
		String ref, tan, phone;
		String[] log;
	}

	public StandInBank() throws Exception {
		this.ledger = new Ledger(StandInBank.class.getResourceAsStream("/standin-bank.txt"));
	}

	/** Startet die Bank auf 127.0.0.1; Port 0 waehlt einen freien Port */
	public StandInBank start(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/fints", this::exchange);
		// Pfad des Fiducia-Servers, fuer den die Bibliothek Lastschriften als Sammellastschrift schickt
		server.createContext("/cgi-bin/hbciservlet", this::exchange);
		server.start();
		System.out.println("[Bank] " + ledger.bankName + " (BLZ " + ledger.blz + ") hoert auf https://localhost:" + port() + "/fints");
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** HBCI ueber TCP (RDH-Schluesseldateien, hbci4j's CommStandard) auf 127.0.0.1 */
	public int startTcp(int port) throws Exception {
		tcp = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!tcp.isClosed()) {
				try {
					Socket so = tcp.accept();
					new Thread(() -> talk(so)).start();
				} catch (Exception e) {
					// Server gestoppt
				}
			}
		});
		t.setDaemon(true);
		t.start();
		System.out.println("[Bank] HBCI ueber TCP auf localhost:" + tcp.getLocalPort());
		return tcp.getLocalPort();
	}

	/** Nachrichten einer TCP-Verbindung: Laenge steht im Nachrichtenkopf */
	private void talk(Socket so) {
		try (so) {
			InputStream in = so.getInputStream();
			while (true) {
				byte[] head = in.readNBytes(22);
				if (head.length < 22) return;
				int len = Integer.parseInt(new String(head, 10, 12, StandardCharsets.ISO_8859_1));
				byte[] rest = in.readNBytes(len - 22);
				String answer = handle(new String(head, StandardCharsets.ISO_8859_1) + new String(rest, StandardCharsets.ISO_8859_1));
				so.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
				so.getOutputStream().flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		server.stop(0);
		try {
			if (tcp != null) tcp.close();
		} catch (Exception e) {
			// schon geschlossen
		}
	}

	/** Die TAN, die die Bank zuletzt an das Telefon des Benutzers geschickt hat */
	public String lastTan(String userId) {
		return sentTans.get(userId);
	}

	/** Gibt dem Kunden eine neue DDV-Chipkarte aus (neue Kartennummer); die Bank behaelt ihre Schluessel. Host auf der Karte: die TCP-Seite der Bank */
	public DdvCard issueDdvCard(String userId) {
		Customer c = ledger.customers.get(userId);
		c.ddvSigKey = new byte[16];
		c.ddvEncKey = new byte[16];
		random.nextBytes(c.ddvSigKey);
		random.nextBytes(c.ddvEncKey);
		return new DdvCard(String.format("67%010d%s", random.nextLong(10000000000L), ledger.blz), ledger.bankName, ledger.blz, "localhost", c.userId, c.ddvSigKey, c.ddvEncKey, c.pin);
	}

	/** Gibt dem Kunden eine RSA-Chipkarte aus: seine Schluesselpaare (RDH-1) entstehen dabei, die Bank behaelt die oeffentlichen */
	public RsaCard issueRsaCard(String userId) throws Exception {
		Customer c = ledger.customers.get(userId);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(768);
		KeyPair sig = gen.generateKeyPair(), dec = gen.generateKeyPair();
		KeyPair[] bankKeys = rdh.keys("1");
		c.profile = "1";
		c.encKeyName = "280:" + ledger.blz + ":" + c.userId + ":V:1:1";
		c.encModulus = ((RSAPublicKey) dec.getPublic()).getModulus();
		c.encExponent = ((RSAPublicKey) dec.getPublic()).getPublicExponent();
		return new RsaCard(String.format("%05d", random.nextInt(100000)), ledger.blz, "localhost", c.userId, sig, dec,
				(RSAPublicKey) bankKeys[0].getPublic(), (RSAPublicKey) bankKeys[1].getPublic(), c.pin);
	}

	/** Startet die Bank (HTTPS auf dem Port des Arguments, TCP auf 3000); mit einem Klassennamen danach startet sie auch dieses Programm (HTTPS-Port als Argument) und endet mit ihm */
	public static void main(String[] args) throws Exception {
		StandInBank bank = new StandInBank().start(args.length > 0 ? Integer.parseInt(args[0]) : 3443);
		bank.startTcp(3000);
		if (args.length > 1) {
			try {
				Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) new String[] { "" + bank.port() });
			} finally {
				bank.stop();
				System.exit(0);
			}
		}
	}

	private SSLContext sslContext() throws Exception {
		if (!KEYSTORE.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "bank", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(), "-storepass", STOREPASS).inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, STOREPASS.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("bank", ks.getCertificate("bank"));
		try (OutputStream out = new FileOutputStream(TRUSTSTORE)) {
			trust.store(out, STOREPASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STOREPASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void exchange(HttpExchange ex) {
		try (ex) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
			String answer = handle(new String(Base64.getDecoder().decode(body), StandardCharsets.ISO_8859_1));
			byte[] out = Base64.getEncoder().encode(answer.getBytes(StandardCharsets.ISO_8859_1));
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Antwortnachricht: Rueckmeldungen und Datensegmente */
	class Answer {
		final List<String> glob = new ArrayList<>();
		final Map<Integer, List<String>> rets = new LinkedHashMap<>();
		final List<String> data = new ArrayList<>();
		boolean error;

		void ret(int ref, String code, String text, String... params) {
			StringBuilder r = new StringBuilder(code).append("::").append(Fints.esc(text));
			for (String p : params) r.append(':').append(Fints.esc(p));
			rets.computeIfAbsent(ref, k -> new ArrayList<>()).add(r.toString());
			if (code.startsWith("9")) error = true;
		}

		void seg(String code, int version, int ref, String body) {
			data.add(code + ":%d:" + version + (ref > 0 ? ":" + ref : "") + "+" + body + "'");
		}

		String build(Seg head, Dialog d, java.util.function.UnaryOperator<String> crypt) {
			if (glob.isEmpty()) glob.add(error ? "9050::Die Nachricht enthaelt Fehler." : "0010::Nachricht entgegengenommen.");
			List<String> segs = new ArrayList<>();
			segs.add("HIRMG:%d:2+" + String.join("+", glob) + "'");
			rets.forEach((ref, list) -> segs.add("HIRMS:%d:2:" + ref + "+" + String.join("+", list) + "'"));
			segs.addAll(data);
			StringBuilder inner = new StringBuilder();
			int n = 2;
			for (String s : segs) inner.append(s.replaceFirst("%d", "" + n++));
			String msgNum = head.de(4, 0);
			String body = crypt.apply(inner.toString());
			body += "HNHBS:" + n + ":1+" + msgNum + "'";
			String tail = "+300+" + d.id + "+" + msgNum + "+" + head.de(3, 0) + ":" + msgNum + "'";
			int len = "HNHBK:1:3+".length() + 12 + tail.length() + body.length();
			return "HNHBK:1:3+" + String.format("%012d", len) + tail + body;
		}
	}

	/** Verarbeitet eine FinTS-Nachricht und liefert die Antwort */
	public synchronized String handle(String request) {
		List<Seg> segs = Fints.parse(request);
		Seg head = segs.get(0), vsk = null;
		for (Seg s : new ArrayList<>(segs)) {
			if (s.code().equals("HNVSK")) vsk = s;
			if (s.code().equals("HNVSD")) {
				try {
					segs = Fints.parse(vsk.de(1, 0).equals("RDH") ? rdh.decrypt(vsk.de(1, 1), vsk.de(6, 3), s.de(1, 0))
							: vsk.de(1, 0).equals("DDV") ? rdh.decryptDdv(ledger.customer(vsk.de(7, 2)), vsk.de(6, 3), s.de(1, 0)) : s.de(1, 0));
				} catch (Exception e) {
					System.out.println("[Bank] Nachricht nicht entschluesselbar: " + e);
					segs = new ArrayList<>();
				}
			}
		}
		boolean rdhSigned = false;
		Dialog d = dialogs.get(head.de(3, 0));
		if (d == null) {
			d = new Dialog();
			d.id = "0".equals(head.de(3, 0)) ? "DLG" + (++counter) : head.de(3, 0);
			dialogs.put(d.id, d);
		}
		String pin = "", tan = "";
		for (Seg s : segs) {
			if (s.code().equals("HNSHK")) {
				d.userId = s.de(11, 2);
				rdhSigned = s.de(1, 0).matches("RDH|DDV");
			}
			if (s.code().equals("HNSHA")) {
				pin = s.de(3, 0);
				tan = s.de(3, 1);
			}
		}
		StringBuilder codes = new StringBuilder();
		for (Seg s : segs) codes.append(s.code()).append(' ');
		System.out.println("[Bank] Dialog " + d.id + " Nachricht " + head.de(4, 0) + ": " + codes.toString().trim());
		if (System.getProperty("standinbank.trace") != null) System.out.println("[Bank] <- " + request);

		Answer a = new Answer();
		boolean tanFollows = codes.indexOf("HKTAN") >= 0;
		for (Seg s : segs) {
			String code = s.code();
			if (a.error) break;
			switch (code) {
			case "HNHBK": case "HNHBS": case "HNSHK": case "HNSHA":
				break;
			case "HKIDN":
				login(d, s, pin, rdhSigned, a);
				break;
			case "HKISA":
				try {
					a.seg("HIISA", 3, s.num(), rdh.publicKey(ledger.blz, s.de(3, 1), s.de(4, 3), d.id, head.de(4, 0)));
					a.ret(s.num(), "0020", "Schluessel uebermittelt.");
				} catch (Exception e) {
					a.ret(s.num(), "9010", "Schluessel nicht verfuegbar: " + e);
				}
				break;
			case "HKSAK":
				if (s.de(4, 3).equals("V")) {
					d.customer.profile = s.de(3, 1);
					d.customer.encKeyName = s.raw(4);
					d.customer.encModulus = new BigInteger(1, s.de(5, 3).getBytes(StandardCharsets.ISO_8859_1));
					d.customer.encExponent = new BigInteger(1, s.de(5, 5).getBytes(StandardCharsets.ISO_8859_1));
				}
				System.out.println("[Bank] Schluessel " + s.raw(4) + " von " + d.customer.userId + " erhalten und freigeschaltet");
				a.ret(s.num(), "0020", "Schluessel entgegengenommen.");
				break;
			case "HKVVB":
				if (!BPD_VERSION.equals(s.de(1, 0))) bpd(s.num(), a);
				if (d.customer != null && !UPD_VERSION.equals(s.de(2, 0))) upd(d, s.num(), a);
				a.ret(s.num(), "0020", "Informationen fehlerfrei entgegengenommen.");
				if (d.customer != null) a.ret(s.num(), "3920", "Zugelassene Zwei-Schritt-Verfahren fuer den Benutzer.", "942");
				break;
			case "HKSYN":
				if (d.customer.sysId == null) d.customer.sysId = "SYS" + d.customer.userId.toUpperCase() + (100000 + random.nextInt(900000));
				a.seg("HISYN", 4, s.num(), d.customer.sysId);
				a.ret(s.num(), "0020", "Auftrag ausgefuehrt.");
				break;
			case "HKTAN":
				tan(d, s, tan, a);
				break;
			case "HKEND":
				a.ret(s.num(), "0100", "Dialog beendet.");
				dialogs.remove(d.id);
				break;
			default:
				if (d.customer == null) {
					a.ret(s.num(), "9800", "Dialog abgebrochen - nicht angemeldet.");
				} else if (needsTan(code) && tanFollows) {
					d.pending = new Pending();
					d.pending.seg = s;
				} else {
					job(d, s, s.num(), a);
				}
			}
		}
		if (a.error) dialogs.remove(d.id);
		String hnvsk = vsk == null ? null : vsk.raw;
		Customer c = d.customer;
		Seg keys = vsk;
		if (vsk != null && vsk.de(1, 0).matches("RDH|DDV")) {
			// RDH: verschluesselt fuer den Kunden, ausser der Antwort auf seine Schluessel (SendKeysRes);
			// DDV: fuer die Karte des Kunden, dem der Schluessel im Auftrag gehoert
			return a.build(head, d, inner -> {
				try {
					if (keys.de(1, 0).equals("DDV")) return rdh.encryptDdv(ledger.customer(keys.de(7, 2)), keys, inner);
					return c == null || c.encModulus == null || codes.indexOf("HKSAK") >= 0 ? inner : rdh.encrypt(c, ledger.blz, inner);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
		return a.build(head, d, inner -> hnvsk == null ? inner : hnvsk + "HNVSD:999:1+" + Fints.bin(inner) + "'");
	}

	private void login(Dialog d, Seg s, String pin, boolean rdhSigned, Answer a) {
		String customerId = s.de(2, 0);
		if (customerId.equals("9999999999")) return; // anonym
		Customer c = ledger.customer(customerId);
		// RDH und Chipkarten: der Kunde meldet sich mit seinen Schluesseln an (Signaturen prueft die Stand-in-Bank nicht)
		if (c == null || (d.userId != null && ledger.customer(d.userId) != c) || !(rdhSigned || c.pin.equals(pin))) {
			System.out.println("[Bank] Anmeldung von " + customerId + " abgewiesen: PIN falsch");
			a.ret(s.num(), "9931", "Anmeldung fehlgeschlagen: PIN oder Kennung falsch.");
			return;
		}
		d.customer = c;
		a.ret(s.num(), "0020", "Auftrag ausgefuehrt.");
		if (c.state.equals("blocked")) a.ret(s.num(), "3931", "Zugang gesperrt.");
		if (c.state.equals("changed") && customerId.equals(c.customerId))
			a.ret(s.num(), "3072", "Zugangsdaten geaendert.", c.newUserId, c.newCustomerId);
	}

	private void bpd(int ref, Answer a) {
		String kik = "280:" + ledger.blz;
		a.seg("HIBPA", 3, ref, BPD_VERSION + "+" + kik + "+" + Fints.esc(ledger.bankName) + "+0+1+300+0");
		a.seg("HIKOM", 4, ref, kik + "+1+3:" + Fints.esc("https://localhost/fints"));
		a.seg("HISHV", 3, ref, "N+PIN:1+RDH:1:10+DDV:1");
		StringBuilder pins = new StringBuilder("1+1+0+5:20:6:Benutzerkennung:Kunden-ID:HKTAN:N:HKIDN:N:HKSYN:N:HKVVB:N:HKEND:N");
		for (String[] j : JOBS) pins.append(':').append(j[0]).append(':').append(j[2]);
		a.seg("HIPINS", 1, ref, pins.toString());
		a.seg("HITANS", 6, ref, "1+1+0+J:N:0:942:2:mobileTAN:::mobileTAN:6:1:TAN-Nummer:3:J:2:N:0:0:N:N:00:2:N:1");
		a.seg("HITABS", 4, ref, "1+1+0");
		a.seg("HIUEBS", 5, ref, "1+1+0+14:51:53:54:67:69");
		a.seg("HIUMBS", 2, ref, "1+1+0+14:51:53:54");
		a.seg("HIAOMS", 2, ref, "1+1+0+J");
		a.seg("HICCSS", 1, ref, "1+1+0");
		a.seg("HILASS", 5, ref, "1+1+0+14:04:05");
		a.seg("HIDSES", 1, ref, "1+1+0+1:30:1:30");
		a.seg("HISUBS", 6, ref, "1+1+0+100:14:51:53:54");
		a.seg("HISLAS", 6, ref, "1+1+0+100:14:04:05");
		a.seg("HIDAES", 5, ref, "1+1+0+14:1:360:010203060612:" + DAYS + ":::52");
		a.seg("HIDABS", 5, ref, "1+1+0");
		a.seg("HIDANS", 5, ref, "1+1+0+1:1:360:J:J:J:N:J:J:J:J:J:J:14:010203060612:" + DAYS + ":::52");
		a.seg("HIDALS", 4, ref, "1+1+0+1:360:N");
		a.seg("HITUES", 4, ref, "1+1+0+1:360:14:51");
		a.seg("HITUBS", 3, ref, "1+1+0+J");
		a.seg("HITUAS", 4, ref, "1+1+0+1:360:14:51");
		a.seg("HITULS", 3, ref, "1+1+0");
		a.seg("HIWPDS", 6, ref, "1+1+0+N:N:N");
		a.seg("HIFGBS", 4, ref, "1+1+0");
		a.seg("HIKIFS", 2, ref, "1+1+0");
		a.seg("HITAZS", 1, ref, "1+1+0");
		a.seg("HIPAES", 1, ref, "1+1+0");
		a.seg("HIKDMS", 3, ref, "1+1+2048");
		a.seg("HISPAS", 1, ref, "1+1+0+J:N:N:" + Fints.esc("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03") + ":"
				+ Fints.esc("urn:iso:std:iso:20022:tech:xsd:pain.008.001.02"));
		a.seg("HISALS", 7, ref, "1+1+0");
		a.seg("HIKAZS", 7, ref, "1+1+0+90:N:N");
		a.seg("HIKANS", 7, ref, "1+1+0+90:N:N");
	}

	private void upd(Dialog d, int ref, Answer a) {
		Customer c = d.customer;
		a.seg("HIUPA", 4, ref, c.userId + "+" + UPD_VERSION + "+0");
		for (Account k : c.accounts) {
			StringBuilder gvs = new StringBuilder();
			for (String[] j : JOBS) gvs.append('+').append(j[0]).append(":1");
			a.seg("HIUPD", 6, ref, k.number + "::280:" + ledger.blz + "+" + k.iban + "+" + c.customerId + "+" + accountType(k) + "+"
					+ k.currency + "+" + Fints.esc(k.owner) + "++" + Fints.esc(k.product) + "+" + gvs.substring(1));
		}
	}

	private boolean needsTan(String code) {
		for (String[] j : JOBS) if (j[0].equals(code)) return j[2].equals("J");
		return false;
	}

	private void tan(Dialog d, Seg s, String tan, Answer a) {
		String process = s.de(1, 0);
		if (process.equals("4") && d.pending != null && d.pending.ref == null) {
			Pending p = d.pending;
			p.phone = d.customer.phones.get(s.de(11, 0));
			if (p.phone == null) {
				d.pending = null;
				a.ret(s.num(), "9955", "TAN-Medium " + s.de(11, 0) + " unbekannt.");
				return;
			}
			p.ref = "AUFTRAG" + (++counter);
			p.tan = String.format("%06d", random.nextInt(1000000));
			sentTans.put(d.customer.userId, p.tan);
			p.log = new String[] { s.de(11, 0), p.tan, "0", p.seg.code() + " " + p.ref, "", "" };
			d.customer.tans.add(p.log);
			System.out.println("[Bank] SMS an " + s.de(11, 0) + " (" + p.phone + "): TAN " + p.tan + " fuer " + p.seg.code() + " (" + p.ref + ")");
			a.seg("HITAN", 6, s.num(), "4++" + p.ref + "+" + Fints.esc("Bitte geben Sie die TAN ein, die per SMS an " + p.phone + " ging."));
			a.ret(s.num(), "0030", "Auftrag empfangen - Sicherheitsfreigabe erforderlich.");
		} else if (process.equals("4")) {
			a.seg("HITAN", 6, s.num(), "4++noref");
			a.ret(s.num(), "3076", "Starke Kundenauthentifizierung nicht notwendig.");
		} else {
			Pending p = d.pending;
			d.pending = null;
			if (p != null) {
				LocalDateTime now = LocalDateTime.now();
				p.log[2] = p.tan.equals(tan) ? TAN_USAGE.get(p.seg.code()) : "12";
				p.log[4] = now.format(DATE);
				p.log[5] = now.format(DateTimeFormatter.ofPattern("HHmmss"));
			}
			if (p == null || !p.ref.equals(s.de(5, 0)) || !p.tan.equals(tan)) {
				System.out.println("[Bank] TAN falsch, Auftrag verworfen");
				a.ret(s.num(), "9941", "TAN ungueltig.");
				return;
			}
			a.seg("HITAN", 6, s.num(), "2++" + p.ref);
			job(d, p.seg, s.num(), a);
		}
	}

	/** Konto aus einer Kontoverbindung (Nummer oder IBAN), nur wenn es dem Kunden gehoert */
	private Account account(Dialog d, Seg s, int deg) {
		for (String v : s.degs.get(deg)) {
			Account k = ledger.account(v);
			if (k != null && v.length() > 0) return k.customer == d.customer ? k : null;
		}
		return null;
	}

	private static LocalDate date(String s, LocalDate def) {
		return s.isEmpty() ? def : LocalDate.parse(s, DATE);
	}

	private void job(Dialog d, Seg s, int ref, Answer a) {
		String code = s.code();
		if (code.equals("HKTAB")) {
			StringBuilder media = new StringBuilder("0");
			d.customer.phones.forEach((alias, phone) -> media.append("+M:1:::::::::::").append(Fints.esc(alias)).append("::").append(Fints.esc(phone)));
			a.seg("HITAB", 4, ref, media.toString());
			a.ret(ref, "0020", "Auftrag ausgefuehrt.");
			return;
		}
		if (code.equals("HKTAZ")) {
			for (String alias : d.customer.phones.keySet()) {
				StringBuilder infos = new StringBuilder();
				int n = 0, used = 0;
				for (String[] t : d.customer.tans) {
					if (!t[0].equals(alias)) continue;
					infos.append('+').append(t[2]).append(':').append(Fints.esc(t[3])).append(':').append(t[1]).append(':').append(t[4]).append(':').append(t[5]);
					n++;
					if (!t[2].equals("0")) used++;
				}
				a.seg("HITAZ", 1, ref, "A+" + Fints.esc(alias) + "+" + LocalDate.now().format(DATE) + "+" + n + "+" + used + infos);
			}
			a.ret(ref, "0020", "Auftrag ausgefuehrt.");
			return;
		}
		if (code.equals("HKPAE")) {
			d.customer.pin = s.de(1, 0);
			System.out.println("[Bank] PIN von " + d.customer.userId + " geaendert");
			a.ret(ref, "0020", "PIN geaendert.");
			return;
		}
		if (code.equals("HKSPA")) {
			StringBuilder accs = new StringBuilder();
			for (Account k : d.customer.accounts) accs.append("+J:" + k.iban + ":" + k.bic + ":" + k.number + "::280:" + ledger.blz);
			a.seg("HISPA", 1, ref, accs.substring(1));
			a.ret(ref, "0020", "Auftrag ausgefuehrt.");
			return;
		}
		Account k = account(d, s, 1);
		if (k == null) {
			a.ret(ref, "9010", "Konto unbekannt oder nicht freigegeben.");
			return;
		}
		String ktv = k.iban + ":" + k.bic + ":" + k.number + "::280:" + ledger.blz;
		switch (code) {
		case "HKSAL": {
			BigDecimal saldo = ledger.balance(k, LocalDate.now());
			a.seg("HISAL", 7, ref, ktv + "+" + Fints.esc(k.product) + "+" + k.currency + "+" + (saldo.signum() < 0 ? "D" : "C") + ":"
					+ Fints.wrt(saldo) + ":" + k.currency + ":" + LocalDate.now().format(DATE));
			break;
		}
		case "HKKAZ": {
			LocalDate from = date(s.de(3, 0), LocalDate.now().minusDays(90)), to = date(s.de(4, 0), LocalDate.now());
			List<Booking> list = new ArrayList<>();
			for (Booking b : k.bookings) if (!b.date.isBefore(from) && !b.date.isAfter(to)) list.add(b);
			a.seg("HIKAZ", 7, ref, Fints.bin(ledger.mt940(k, list, from)));
			break;
		}
		case "HKKAN": {
			List<Booking> list = new ArrayList<>(k.bookings.subList(k.deliveredNew, k.bookings.size()));
			k.deliveredNew = k.bookings.size();
			LocalDate from = list.isEmpty() ? LocalDate.now() : list.get(0).date;
			a.seg("HIKAN", 7, ref, Fints.bin(ledger.mt940(k, list, from)));
			break;
		}
		case "HKUEB": case "HKUMB": case "HKLAS":
			post(k, code, code.equals("HKLAS") ? 1 : -1, amount(s.de(5, 0)), s.de(3, 0), s.de(2, 0), s.de(2, 3),
					s.size() > 8 ? s.degs.get(8).toArray(new String[0]) : new String[0]);
			break;
		case "HKAOM":
			post(k, code, -1, amount(s.de(7, 0)), s.de(6, 0), s.de(4, 0), s.de(5, 0), s.de(9, 0));
			break;
		case "HKCCS": case "HKDSE":
			try {
				sepa(k, code, s.de(3, 0));
			} catch (Exception e) {
				a.ret(ref, "9010", "SEPA-Auftrag nicht lesbar: " + e.getMessage());
				return;
			}
			break;
		case "HKSUB": case "HKSLA":
			for (DTAUS.Transaction t : new DTAUS(s.de(2, 0)).getEntries())
				post(k, code, code.equals("HKSLA") ? 1 : -1, t.value.getBigDecimalValue(), t.otherAccount.name, t.otherAccount.number,
						t.otherAccount.blz, t.getUsage().toArray(new String[0]));
			break;
		case "HKDAE": case "HKTUE": case "HKDAN": case "HKTUA": case "HKDAL": case "HKTUL": {
			boolean dauer = code.startsWith("HKDA"), create = code.equals("HKDAE") || code.equals("HKTUE");
			Order o = create ? new Order() : orders.get(s.de(10, 0));
			if (!create && (o == null || o.account != k)) {
				a.ret(ref, "9210", "Auftrag " + s.de(10, 0) + " unbekannt.");
				return;
			}
			if (!dauer && !code.equals("HKTUL") && date(s.de(9, 0), LocalDate.MIN).isBefore(LocalDate.now().plusDays(1))) {
				a.ret(ref, "9350", "Ausfuehrungsdatum frueher als der naechste Geschaeftstag.");
				return;
			}
			if (code.equals("HKDAL") || code.equals("HKTUL")) {
				// Standing orders and dated transfers are only stored, changed, listed and deleted
				// in orders. Nothing in this class books them when their date or interval comes
				// due, as a bank that runs such orders would.
				orders.remove(o.id);
				System.out.println("[Bank] Auftrag " + o.id + " geloescht");
				break;
			}
			if (create) o.id = (dauer ? "DA" : "TU") + (++counter);
			o.account = k;
			o.degs = new ArrayList<>();
			for (int i = 1; i <= 8; i++) o.degs.add(s.raw(i));
			o.date = dauer ? "" : s.de(9, 0);
			o.details = dauer ? s.raw(create ? 9 : 11) : "";
			orders.put(o.id, o);
			System.out.println("[Bank] Auftrag " + o.id + (create ? " angelegt" : " geaendert"));
			a.seg("HI" + code.substring(2), s.version(), ref, o.id + (create ? "" : "+" + o.id));
			break;
		}
		case "HKDAB": case "HKTUB": {
			boolean dauer = code.equals("HKDAB");
			String id = dauer ? s.de(2, 0) : "";
			LocalDate from = date(dauer ? "" : s.de(2, 0), LocalDate.MIN), to = date(dauer ? "" : s.de(3, 0), LocalDate.MAX);
			int n = 0;
			for (Order o : orders.values()) {
				LocalDate when = date(o.date, LocalDate.now());
				if (o.account != k || o.id.startsWith("DA") != dauer || (!id.isEmpty() && !id.equals(o.id)) || when.isBefore(from) || when.isAfter(to)) continue;
				a.seg("HI" + code.substring(2), s.version(), ref, String.join("+", o.degs) + "+" + o.date + "+" + o.id + "+" + (dauer ? o.details : "1"));
				n++;
			}
			if (n == 0 && !id.isEmpty()) {
				a.ret(ref, "9210", "Auftrag " + id + " unbekannt.");
				return;
			}
			if (n == 0) a.ret(ref, "3010", "Keine Auftraege vorhanden.");
			break;
		}
		case "HKKDM": {
			String m = "Betreff: " + s.de(4, 0) + ", an: " + s.de(5, 0) + ", Text: " + s.de(3, 0);
			d.customer.messages.add(m);
			System.out.println("[Bank] Nachricht von " + d.customer.userId + " zu Konto " + k.number + ": " + m);
			break;
		}
		case "HKKIF": {
			String[] plzOrt = k.city.split(" ", 2);
			a.seg("HIKIF", 2, ref, k.number + "::280:" + ledger.blz + "+" + accountType(k) + "+" + Fints.esc(k.owner) + "++" + Fints.esc(k.product)
					+ "+" + k.currency + "+" + LocalDate.now().minusYears(1).format(DATE) + "+" + k.rates[0].replace('.', ',') + "+"
					+ k.rates[1].replace('.', ',') + "+" + k.rates[2].replace('.', ',') + "+" + Fints.wrt(new BigDecimal(k.credit)) + ":" + k.currency
					+ "++" + Fints.esc(k.owner) + "::" + Fints.esc(k.street) + ":" + plzOrt[0] + ":" + Fints.esc(plzOrt[1]) + ":280");
			break;
		}
		case "HKFGB":
			if (k.fixed == null) {
				a.ret(ref, "3010", "Keine Festgelder vorhanden.");
				break;
			}
			a.seg("HIFGB", 4, ref, k.number + "::280:" + ledger.blz + "++" + Fints.wrt(ledger.balance(k, LocalDate.now())) + ":" + k.currency + "+"
					+ LocalDate.now().plusDays(Integer.parseInt(k.fixed[2])).format(DATE) + ":" + LocalDate.now().plusDays(Integer.parseInt(k.fixed[3])).format(DATE)
					+ ":" + k.fixed[1].replace('.', ',') + ":A:1000,:" + k.currency + ":10000000,:" + k.currency + ":FG" + k.number + ":" + Fints.esc(k.product) + "+"
					+ k.fixed[0] + "::280:" + ledger.blz + "+N+1");
			break;
		case "HKWPD": {
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
			StringBuilder m = new StringBuilder("\r\n:16R:GENL\r\n:28E:1/ONLY\r\n:20C::SEME//NONREF\r\n:23G:NEWM\r\n:98C::STAT//" + now
					+ "\r\n:22F::STTY//CUST\r\n:97A::SAFE//" + ledger.blz + "/" + k.number + "\r\n:17B::ACTI//" + (k.securities.isEmpty() ? "N" : "Y") + "\r\n:16S:GENL\r\n");
			BigDecimal total = BigDecimal.ZERO;
			for (String[] w : k.securities) {
				BigDecimal value = new BigDecimal(w[3]).multiply(new BigDecimal(w[4]));
				total = total.add(value);
				m.append(":16R:FIN\r\n:35B:ISIN ").append(w[0]).append("\r\n/DE/").append(w[1]).append("\r\n").append(w[2])
						.append("\r\n:90B::MRKT//ACTU/").append(w[5]).append(Fints.wrt(new BigDecimal(w[4]))).append("\r\n:98C::PRIC//").append(now)
						.append("\r\n:93B::AGGR//UNIT/").append(w[3]).append(",\r\n:19A::HOLD//").append(w[5]).append(Fints.wrt(value)).append("\r\n:16S:FIN\r\n");
			}
			m.append(":16R:ADDINFO\r\n:19A::HOLP//EUR").append(Fints.wrt(total)).append("\r\n:16S:ADDINFO\r\n-");
			a.seg("HIWPD", 6, ref, Fints.bin(m.toString()));
			break;
		}
		default:
			a.ret(ref, "9010", "Geschaeftsvorfall nicht unterstuetzt.");
			return;
		}
		a.ret(ref, "0020", "Auftrag ausgefuehrt.");
	}

	private static int accountType(Account k) {
		return k.product.equals("Sparkonto") ? 10 : k.product.equals("Festgeld") ? 20 : k.product.equals("Depot") ? 30 : 1;
	}

	private static BigDecimal amount(String wrt) {
		return new BigDecimal(wrt.replace(',', '.'));
	}

	/**
	 * Bucht einen Auftrag auf dem Konto des Kunden (sign -1: Lastschrift auf ihm, +1: Gutschrift) und,
	 * wenn das andere Konto bei dieser Bank liegt, dort mit umgekehrtem Vorzeichen.
	 */
	private void post(Account k, String code, int sign, BigDecimal btg, String name, String other, String otherBank, String... usage) {
		LocalDate today = LocalDate.now();
		String text = TEXTS.get(code);
		ledger.book(k, today, btg.multiply(BigDecimal.valueOf(sign)), text, name, other, otherBank, usage);
		Account o = otherBank.equals(ledger.blz) || other.startsWith("DE") ? ledger.account(other) : null;
		if (o != null && o != k) ledger.book(o, today, btg.multiply(BigDecimal.valueOf(-sign)), text, k.owner, k.iban, k.bic, usage);
		System.out.println("[Bank] gebucht: " + k.number + " " + (sign < 0 ? "-" : "+") + btg + " " + name + " " + other);
	}

	/** SEPA-Auftrag (pain.001 Ueberweisung, pain.008 Lastschrift): jede Transaktion buchen */
	private void sepa(Account k, String code, String pain) throws Exception {
		int sign = code.equals("HKDSE") ? 1 : -1;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(pain.getBytes(StandardCharsets.ISO_8859_1)));
		NodeList txs = doc.getElementsByTagName(sign < 0 ? "CdtTrfTxInf" : "DrctDbtTxInf");
		for (int i = 0; i < txs.getLength(); i++) {
			Element tx = (Element) txs.item(i);
			Element party = (Element) tx.getElementsByTagName(sign < 0 ? "Cdtr" : "Dbtr").item(0);
			Element acct = (Element) tx.getElementsByTagName(sign < 0 ? "CdtrAcct" : "DbtrAcct").item(0);
			post(k, code, sign, new BigDecimal(text(tx, "InstdAmt")), text(party, "Nm"), text(acct, "IBAN"), text(tx, "BIC"), text(tx, "Ustrd"));
		}
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}
}
