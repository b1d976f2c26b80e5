/*
 * Keeps the standing-order lists received from HBCI4Java and serves their entries as plain
 * strings, addressed by a list number and an entry index. addDauerList stores a wrapped list and
 * returns its position as a decimal string, and later calls pass that string back to find the
 * wrapper in the shared Vector. The inner wrapper turns one entry into a fixed-layout string
 * array, logging and rethrowing any failure. The outer methods log again and turn each failure
 * into an error code or a fallback array, so callers never see an exception.
 */
package de.lorviza.hbci.results;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.StringUtils;

import java.util.Vector;

import org.kapott.hbci.GV_Result.GVRDauerList;
import org.kapott.hbci.exceptions.HBCI_Exception;

public class ManagerDauer {

	/**
	 * Size of getOperation's result, where slots 0 to 21 each take one field.
	 */
	private static final int OPERATION_LENGTH = 22;
	/**
	 * Fallback returned by the outer lookups on any failure; its 22 elements are null, unlike the
	 * empty strings a real result starts with.
	 */
	private static final String[] NO_OPERATION_ARRAY = new String[OPERATION_LENGTH];
	private HBCIInterface hbciInterface;


	// die Liste der DauerListen, die Position in der Liste dient als Nummer.
	private Vector dlList;

	// die innere Klasse kapselt die DauerList von HBCI4Java
	// und liefert daraus String-Resultate.
	private class HBCIInterfaceDauerList{
		private GVRDauerList dauerlist;



		public HBCIInterfaceDauerList(GVRDauerList dl){
			this.dauerlist = dl;
			}

		public int getNumberOfOperations(){
			return this.dauerlist.getEntries().length;}


		public String[] getUsage(int o) throws HBCI_Exception{
			try{
				// The length comes from HBCIInterface.MAX_USAGE_LENGTH, not from the entry, and
				// slot i is produced by to4d from currDauer.usage and i.
				String result[] = new String[HBCIInterface.MAX_USAGE_LENGTH];
				GVRDauerList.Dauer currDauer =  this.dauerlist.getEntries()[o];

				for (int i=0;i<HBCIInterface.MAX_USAGE_LENGTH;i++)
					result[i]=StringUtils.to4d(currDauer.usage,i);
				return result;

				}

			catch (HBCI_Exception e){
				hbciInterface.getLogmanager().log(e);
				// Logged here and wrapped once more, so the outer caller logs the same failure a
				// second time.
				throw new HBCI_Exception(e);}
			catch (RuntimeException e){
				hbciInterface.getLogmanager().log(e);
				throw new RuntimeException(e);}

		}

		public String[] getOperation(int o) throws HBCI_Exception{
			try{
				String result[] = new String[OPERATION_LENGTH];
				// Pre-filling with empty strings keeps slots 11 to 14 and 20 to 21 at "" when the
				// entry has no own or counterparty account.
				for (int i=0;i<result.length;i++) result[i]="";
				// An index outside the entries throws ArrayIndexOutOfBoundsException, which the
				// RuntimeException handler below wraps, so the outer getOperation sees a plain
				// RuntimeException and returns NO_OPERATION_ARRAY.
				GVRDauerList.Dauer currDauer =  this.dauerlist.getEntries()[o];
					result[0] = StringUtils.to4d(currDauer.aus_annual);
					result[1] = StringUtils.to4d(currDauer.aus_available);
					result[2] = StringUtils.to4d(currDauer.aus_breakcount);
					result[3] = StringUtils.to4d(currDauer.aus_end);
					result[4] = StringUtils.to4d(currDauer.aus_newvalue);
					result[5] = StringUtils.to4d(currDauer.aus_start);
					result[6] = StringUtils.to4d(currDauer.execday);
					result[7] = StringUtils.to4d(currDauer.firstdate);
					result[8] = StringUtils.to4d(currDauer.lastdate);
					result[9] = StringUtils.to4d(currDauer.nextdate);
					result[10] = StringUtils.to4d(currDauer.orderid);
					if (currDauer.my != null){
						result[11] = StringUtils.to4d(currDauer.my.blz);
						result[12] = StringUtils.to4d(currDauer.my.number);
						}
					if (currDauer.other != null){
						result[13] = StringUtils.to4d(currDauer.other.blz);
						result[14] = StringUtils.to4d(currDauer.other.number);
						}
					result[15] = StringUtils.to4d(currDauer.timeunit);
					result[16] = StringUtils.to4d(currDauer.turnus);
					// Only usage positions 0 and 1 go into this array, while getUsage returns all
					// MAX_USAGE_LENGTH positions.
					result[17] = StringUtils.to4d(currDauer.usage,0);
					result[18] = StringUtils.to4d(currDauer.usage,1);
					result[19] = StringUtils.to4d(currDauer.value);
					if (currDauer.other != null){
						result[20] = StringUtils.to4d(currDauer.other.name);
						result[21] = StringUtils.to4d(currDauer.other.name2);
						}
					return result;

			}

			catch (HBCI_Exception e){
				hbciInterface.getLogmanager().log(e);
				throw new HBCI_Exception(e);}
			catch (RuntimeException e){
				hbciInterface.getLogmanager().log(e);
				throw new RuntimeException(e);}
		}
	}

	public ManagerDauer(final HBCIInterface m_hbciInterface) {
		this.hbciInterface = m_hbciInterface;
		this.dlList = new Vector();
	}

	public String addDauerList(GVRDauerList  dl){
		// The size before adding is the new list's position: on an empty manager the first list
		// gets "0" and the next "1", and since nothing is removed these numbers stay valid.
		int ret = this.dlList.size();
		this.dlList.add(new HBCIInterfaceDauerList(dl));
		return ret+"";
	}

	// gibt die Länge der DauerList
	public int getNumberOfOperations(String sdlNummer) {
		try
		{
			// A non-numeric string throws NumberFormatException and yields ERR_RUNTIME_EXCEPTION,
			// while a number past the end, e.g. "3" with three lists stored, makes Vector.get
			// throw and yields ERR_INDEX_OUT_OF_BOUNDS.
			int dlNummer = Integer.parseInt(sdlNummer);
			return ((HBCIInterfaceDauerList)this.dlList.get(dlNummer)).getNumberOfOperations();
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


	public String[] getOperation (String sdlNummer, int dlOperation) {
		try
		{
			int dlNummer = Integer.parseInt(sdlNummer);
			return ((HBCIInterfaceDauerList)this.dlList.get(dlNummer)).getOperation(dlOperation);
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

	public String[] getUsage (String sdlNummer, int dlOperation) {
		try
		{
			int dlNummer = Integer.parseInt(sdlNummer);
			this.hbciInterface.getLogmanager().info("call to getUsage");
			return ((HBCIInterfaceDauerList)this.dlList.get(dlNummer)).getUsage(dlOperation);
		}
		catch (HBCI_Exception  e)
		{
			this.hbciInterface.getLogmanager().log(e);
			// Failures return the same null-filled 22-slot array as getOperation, not one of
			// MAX_USAGE_LENGTH.
			return NO_OPERATION_ARRAY;
		}
		catch (java.lang.ArrayIndexOutOfBoundsException  e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return NO_OPERATION_ARRAY;
		}
		catch (RuntimeException  e)
		{
			this.hbciInterface.getLogmanager().log(e);
			return NO_OPERATION_ARRAY;
		}
	}

}
