/*
 * Holds a securities depot list and a number, with plain setters and getters and no checks; the
 * number stays -1 until set.
 */
package de.lorviza.hbci.results;

import org.kapott.hbci.GV_Result.GVRWPDepotList;

public class ManagerDepot {

	private int gattungenNumber = -1 ;

	private GVRWPDepotList depotList;

	public void setDepotList(GVRWPDepotList depotList){
		this.depotList = depotList;
	}

	public GVRWPDepotList getDepotList(){
		return depotList;
	}

	public void setGattungenNumber(int num){
		this.gattungenNumber = num;
	}

	public int getGatungNumber(){
		return gattungenNumber;
	}

}
