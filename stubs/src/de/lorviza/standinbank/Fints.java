/*
 * Stand-in for a bank's FinTS server, used by the tests and the example (see README).
 * FinTS 3.0 syntax: segments ('), data element groups (+), data elements (:),
 * escape character (?) and binary data (@len@).
 */
package de.lorviza.standinbank;

import java.util.ArrayList;
import java.util.List;

public class Fints {

	/** Ein Segment: Liste der Datenelementgruppen, jede eine Liste von Datenelementen. */
	public static class Seg {
		public final List<List<String>> degs = new ArrayList<>();
		/** das Segment, wie es in der Nachricht stand */
		public String raw;

		public String code() { return de(0, 0); }
		public int num() { return Integer.parseInt(de(0, 1)); }
		public int version() { return Integer.parseInt(de(0, 2)); }

		/** Datenelement j der Gruppe i, "" wenn nicht vorhanden */
		public String de(int i, int j) {
			if (i >= degs.size() || j >= degs.get(i).size()) return "";
			return degs.get(i).get(j);
		}

		public int size() { return degs.size(); }

		/** Datenelementgruppe i wieder maskiert, wie sie in einer Nachricht steht */
		public String raw(int i) {
			List<String> des = new ArrayList<>();
			if (i < degs.size()) for (String de : degs.get(i)) des.add(esc(de));
			return String.join(":", des);
		}
	}

	/** Zerlegt eine Nachricht (ISO-8859-1, ein char je Byte) in Segmente */
	public static List<Seg> parse(String msg) {
		List<Seg> segs = new ArrayList<>();
		Seg seg = new Seg();
		List<String> deg = new ArrayList<>();
		StringBuilder de = new StringBuilder();
		int i = 0, start = 0;
		while (i < msg.length()) {
			char c = msg.charAt(i);
			if (c == '?' && i + 1 < msg.length()) {
				de.append(msg.charAt(i + 1));
				i += 2;
				continue;
			}
			if (c == '@' && de.length() == 0) {
				int end = msg.indexOf('@', i + 1);
				int len = Integer.parseInt(msg.substring(i + 1, end));
				de.append(msg, end + 1, end + 1 + len);
				i = end + 1 + len;
				continue;
			}
			if (c == ':' || c == '+' || c == '\'') {
				deg.add(de.toString());
				de.setLength(0);
				if (c != ':') {
					seg.degs.add(deg);
					deg = new ArrayList<>();
				}
				if (c == '\'') {
					seg.raw = msg.substring(start, i + 1);
					start = i + 1;
					segs.add(seg);
					seg = new Seg();
				}
			} else {
				de.append(c);
			}
			i++;
		}
		return segs;
	}

	/** Maskiert ein Textfeld */
	public static String esc(String s) {
		if (s == null) return "";
		return s.replace("?", "??").replace("+", "?+").replace(":", "?:").replace("'", "?'").replace("@", "?@");
	}

	/** Binaerdaten */
	public static String bin(String s) {
		return "@" + s.length() + "@" + s;
	}

	/** Betrag im FinTS-Format (Komma, ohne Tausender) */
	public static String wrt(java.math.BigDecimal v) {
		return v.abs().setScale(2).toPlainString().replace('.', ',');
	}
}
