/*
 * Keeps fixed-deposit lists received from HBCI4Java and serves their entries as string arrays,
 * addressed by a list number and an entry index. addFestList stores a wrapped list and returns its
 * position as a decimal string, and getNumberOfFest and getFest parse that string to find the
 * wrapper in the shared Vector. The inner wrapper lays one entry out over 27 slots and logs and
 * rethrows failures, while the outer methods log again and return an error code or a fallback
 * array instead of throwing.
 */
package de.lorviza.hbci.results;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.kapott.hbci.GV_Result.GVRFestList;
import org.kapott.hbci.exceptions.HBCI_Exception;

public class ManagerFest {

	/**
	 * Size of getFest's result: slots 0 to 25 follow the entry's fields in order, and slot 26
	 * holds the conditions id.
	 */
	private static final int OPERATION_LENGTH = 27;
	/**
	 * Fallback for any failure in getFest; its 27 elements are null.
	 */
	private static final String[] NO_OPERATION_ARRAY = new String[OPERATION_LENGTH];
	private HBCIInterface hbciInterface;


	// die Liste der FestListen, die Position in der Liste dient als Nummer.
	private Vector dlList;

	// die innere Klasse kapselt die FestList von HBCI4Java
	// und liefert daraus String-Resultate.
	private class HBCIInterfaceFestList{
		private GVRFestList festlist;

		public HBCIInterfaceFestList(GVRFestList festlist){
			this.festlist = festlist;
		}

		public int getNumberOfFest(){
			return this.festlist.getEntries().length;}

		public String[] getFest(int o) throws HBCI_Exception{
			try{
				String result[] = new String[OPERATION_LENGTH];
				// Pre-filled with empty strings so the slots of a missing account, conditions or
				// extension group stay "" rather than null.
				for (int i=0;i<result.length;i++) result[i]="";
				// An out-of-range o throws ArrayIndexOutOfBoundsException, which the handler below
				// wraps into a RuntimeException, so the outer getFest returns NO_OPERATION_ARRAY.
				GVRFestList.Entry currFest =  this.festlist.getEntries()[o];
				DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
				formatter.setLenient(false);

				result[0] = StringUtils.to4d(currFest.anlagebetrag);
				if (currFest.anlagekonto != null){
					result[1] = StringUtils.to4d(currFest.anlagekonto.blz);
					result[2] = StringUtils.to4d(currFest.anlagekonto.number);
				}
				if (currFest.ausbuchungskonto != null){
					result[3] = StringUtils.to4d(currFest.ausbuchungskonto.blz);
					result[4] = StringUtils.to4d(currFest.ausbuchungskonto.number);
				}
				if (currFest.belastungskonto != null){
					result[5] = StringUtils.to4d(currFest.belastungskonto.blz);
					result[6] = StringUtils.to4d(currFest.belastungskonto.number);
				}
				result[7] = StringUtils.to4d(currFest.id);
				if (currFest.konditionen != null){
					result[8] = StringUtils.to4d(currFest.konditionen.ablaufdatum);
					result[9] = StringUtils.to4d(currFest.konditionen.anlagedatum);
					result[10] = StringUtils.to4d(currFest.konditionen.date);
					// The conditions id goes into the last slot, 26, not next to the other
					// condition fields, so callers read it from there.
					result[26] = StringUtils.to4d(currFest.konditionen.id);
					result[11] = StringUtils.to4d(currFest.konditionen.maxbetrag);
					result[12] = StringUtils.to4d(currFest.konditionen.minbetrag);
					result[13] = StringUtils.to4d(currFest.konditionen.name);
					result[14] = StringUtils.to4d(currFest.konditionen.version);
					result[15] = StringUtils.to4d(currFest.konditionen.zinsmethode);
					result[16] = StringUtils.to4d(currFest.konditionen.zinssatz);
				}
				result[17] = StringUtils.to4d(currFest.kontoauszug);
				result[18] = StringUtils.to4d(currFest.status);
				result[19] = StringUtils.to4d(currFest.verlaengern);
				if (currFest.verlaengerung != null){
					result[20] = StringUtils.to4d(currFest.verlaengerung.betrag);
					result[21] = StringUtils.to4d(currFest.verlaengerung.laufzeit);
					result[22] = StringUtils.to4d(currFest.verlaengerung.verlaengern);
				}
				result[23] = StringUtils.to4d(currFest.zinsbetrag);
				if (currFest.zinskonto != null){
					result[24] = StringUtils.to4d(currFest.zinskonto.blz);
					result[25] = StringUtils.to4d(currFest.zinskonto.number);
				}
				return result;

			}

			catch (HBCI_Exception e){
				hbciInterface.getLogmanager().log(e);
				// Logged here and again by the outer getFest after the rethrow.
				throw new HBCI_Exception(e);}
			catch (RuntimeException e){
				hbciInterface.getLogmanager().log(e);
				throw new RuntimeException(e);}
		}
	}
	public ManagerFest(final HBCIInterface m_hbciInterface) {
		this.hbciInterface = m_hbciInterface;
		this.dlList = new Vector();
	}

	public String addFestList(GVRFestList dl){
		// Returns the new list's position, "0" for the first list added and "1" for the next;
		// nothing is removed, so these numbers stay valid.
		int ret = this.dlList.size();
		this.dlList.add(new HBCIInterfaceFestList(dl));
		return ret+"";
	}

	// gibt die Länge der FestList
	public int getNumberOfFest(String sdlNummer) {
		try
		{
			// Non-numeric input throws NumberFormatException and yields ERR_RUNTIME_EXCEPTION,
			// while a number at or beyond the stored count yields ERR_INDEX_OUT_OF_BOUNDS.
			int dlNummer = Integer.parseInt(sdlNummer);
			return ((HBCIInterfaceFestList)this.dlList.get(dlNummer)).getNumberOfFest();
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return Errors.ERR_INDEX_OUT_OF_BOUNDS;
		}
		catch (RuntimeException e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return Errors.ERR_RUNTIME_EXCEPTION;
		}
	}


	public String[] getFest (String sdlNummer, int dlOperation) {
		try
		{
			int dlNummer = Integer.parseInt(sdlNummer);
			// The HBCI_Exception handler below only sees what getFest rethrows, and other failures
			// arrive wrapped as RuntimeException, so every path returns NO_OPERATION_ARRAY.
			return ((HBCIInterfaceFestList)this.dlList.get(dlNummer)).getFest(dlOperation);
		}
		catch (HBCI_Exception e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return NO_OPERATION_ARRAY;
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return NO_OPERATION_ARRAY;
		}
		catch (RuntimeException e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return NO_OPERATION_ARRAY;
		}
	}

}
