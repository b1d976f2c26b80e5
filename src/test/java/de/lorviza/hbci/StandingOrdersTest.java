/*
 * Creates, lists, edits and deletes a standing order and a scheduled transfer, confirming each
 * step with withTan. The interface is logged in once for the whole class. Dates are computed from
 * today by inDays, so the expected dates move with the run date. getLastOrderID, read right after
 * a confirmed creation, gives the id used for the later list, edit and delete calls.
 */
package de.lorviza.hbci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dauerauftraege und Terminueberweisungen, die die Stand-in-Bank fuehrt
 */
public class StandingOrdersTest extends BankTestBase {

	/**
	 * Shared by all tests of the class. Each test deletes the orders it creates, so the list
	 * counts in the other test start from zero.
	 */
	static HBCIPinTanInterface hbci;

	@BeforeClass
	public static void loginUser1() {
		hbci = login("user1");
	}

	/**
	 * Today plus the given number of days in dd.MM.yyyy form. inDays(14) on 01.03. gives 15.03. of
	 * the same year, and negative values go back in time.
	 */
	static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	@Test
	public void standingOrderCreateListEditDelete() throws Exception {
		String first = inDays(30);
		assertEquals("OK", withTan(hbci, hbci.dauerNew(GIRO, BLZ, GIRO2, "50.00", "Max Mustermann", "", first, "", "M", 1, 1, "Sparen", "monatlich")));
		String id = hbci.getLastOrderID();
		// The ids of standing orders start with "DA", those of scheduled transfers below with
		// "TU".
		assertTrue(id.startsWith("DA"));

		String list = hbci.dauerList(GIRO, id);
		assertEquals(1, hbci.getNumberOfDauerauftraege(list));
		assertEquals(id, hbci.getDauerauftrag(list, 0)[10]);
		assertEquals("50.0", hbci.getDauerauftrag(list, 0)[19]);
		// The usage text comes back in upper case, "Sparen" as "SPAREN". The amount comes back
		// with one decimal, "50.00" as "50.0".
		assertEquals("SPAREN", hbci.getDauerUsage(list, 0)[0]);

		assertEquals("OK", withTan(hbci, hbci.dauerEdit(GIRO, BLZ, GIRO2, "75.00", "Max Mustermann", "", first, "", "M", 1, 15, "Sparen mehr", "", id, first)));
		list = hbci.dauerList(GIRO, id);
		assertEquals("75.0", hbci.getDauerauftrag(list, 0)[19]);
		// The edit changed the amount to 75.0 at index 19 and the day argument from 1 to 15 at
		// index 6.
		assertEquals("15", hbci.getDauerauftrag(list, 0)[6]);

		assertEquals("OK", withTan(hbci, hbci.dauerDel(GIRO, BLZ, GIRO2, "75.00", "Max Mustermann", "", first, "", "M", 1, 15, "Sparen mehr", "", id, first)));
		assertEquals(0, hbci.getNumberOfDauerauftraege(hbci.dauerList(GIRO, "")));
		// After the deletion the full list is empty, and asking for the deleted id returns text
		// containing "9210".
		assertTrue(hbci.dauerList(GIRO, id).contains("9210"));
	}

	@Test
	public void standingOrderRestrictionsFromBpd() {
		// The restrictions from the BPD are compared as one whole array, in order.
		assertArrayEquals(new String[] { "52", "010203060612", "14", "1", "360", "01020304050607080910111213141516171819202122232425262728293031" },
				hbci.getDauerRestrictions());
	}

	@Test
	public void scheduledTransferCreateListEditDelete() throws Exception {
		assertEquals("OK", withTan(hbci, hbci.termUebNew(GIRO, BLZ, GIRO2, "33.00", "Max Mustermann", "", "Termin", "", inDays(14))));
		String id = hbci.getLastOrderID();
		assertTrue(id.startsWith("TU"));
		// A date in the past, yesterday, is answered with text containing "9350". Nothing is
		// listed for it, so the list below holds only the first transfer.
		assertTrue(withTan(hbci, hbci.termUebNew(GIRO, BLZ, GIRO2, "33.00", "Max Mustermann", "", "Termin", "", inDays(-1))).contains("9350"));

		String list = hbci.termUebList(GIRO, "", "");
		assertEquals(1, hbci.getNumberOfTerminUeb(list));
		// The order id is at index 3, the execution date at 0 and, below, the amount at 8.
		assertEquals(id, hbci.getTerminUeb(list, 0)[3]);
		assertEquals(inDays(14), hbci.getTerminUeb(list, 0)[0]);
		assertEquals("TERMIN", hbci.getTermUebUsage(list, 0)[0]);

		assertEquals("OK", withTan(hbci, hbci.termUebEdit(GIRO, BLZ, GIRO2, "44.00", "Max Mustermann", "", "Termin neu", "", inDays(20), id)));
		list = hbci.termUebList(GIRO, "", "");
		assertEquals("44.0", hbci.getTerminUeb(list, 0)[8]);
		assertEquals(inDays(20), hbci.getTerminUeb(list, 0)[0]);

		assertEquals("OK", withTan(hbci, hbci.termUebDel(GIRO, BLZ, GIRO2, "44.00", "Max Mustermann", "", "Termin neu", "", inDays(20), id)));
		assertEquals(0, hbci.getNumberOfTerminUeb(hbci.termUebList(GIRO, "", "")));
	}
}
