/*
 * Flattens the first entry of an account-info result into a 20-slot string array, leaving index 0
 * unset. setResult stores the result and fills slots 1 to 19, and getResultInArray hands back that
 * same array. getCreateDate reads the stored result, so it needs setResult first.
 */
package de.lorviza.hbci.results;

import java.math.BigDecimal;

import org.kapott.hbci.GV_Result.GVRAccInfo;
import org.kapott.hbci.manager.HBCIUtils;
import org.kapott.hbci.manager.HBCIUtilsInternal;

public class ManagerAccInfo {

	private GVRAccInfo accInfo;

	/**
	 * Each call to setResult overwrites slots 1 to 19 of this one array, so earlier returned
	 * references see the new values.
	 */
	private String[] ret = new String[20];

	public ManagerAccInfo() {
		this.accInfo = null;
	}

	// aus dem GVRAccInfo nehmen wir den ersten Eintrag heraus und stellen diesen
	// als String[] zurück (Index 0 bleibt leer).
	public void setResult(GVRAccInfo accInfoTemp) {
		this.accInfo = accInfoTemp;


		// Only entry 0 is read, so the result needs at least one entry.
		this.ret[1] = this.accInfo.getEntries()[0].account.name;
		this.ret[2] = this.accInfo.getEntries()[0].account.name2;
		this.ret[3] = this.accInfo.getEntries()[0].account.blz;
		this.ret[4] = this.accInfo.getEntries()[0].account.type;
		this.ret[5] = this.accInfo.getEntries()[0].account.bic;
		this.ret[6] = this.accInfo.getEntries()[0].account.iban;
		this.ret[7] = Boolean.toString(this.accInfo.getEntries()[0].account.isSEPAAccount());
		this.ret[8] = this.accInfo.getEntries()[0].address.name1;
		this.ret[9] = this.accInfo.getEntries()[0].address.street_pf;
		// Java string concatenation turns a null postcode or place into the text "null".
		this.ret[10] = this.accInfo.getEntries()[0].address.plz + " " + this.accInfo.getEntries()[0].address.ort;
		this.ret[11] = this.accInfo.getEntries()[0].address.country;
		this.ret[12] = this.accInfo.getEntries()[0].address.email;
		this.ret[13] = this.accInfo.getEntries()[0].address.fax;
		this.ret[14] = this.getCreateDate();
		// The rate is divided by 1000.0, so a stored 1250 yields 1.25.
		this.ret[15] = HBCIUtilsInternal.bigDecimal2String(BigDecimal.valueOf(this.accInfo.getEntries()[0].sollzins / 1000.0));
		this.ret[16] = HBCIUtilsInternal.bigDecimal2String(BigDecimal.valueOf(this.accInfo.getEntries()[0].habenzins / 1000.0));
		this.ret[17] = HBCIUtilsInternal.bigDecimal2String(BigDecimal.valueOf(this.accInfo.getEntries()[0].ueberzins / 1000.0));
		this.ret[18] = this.accInfo.getEntries()[0].kredit.toString();
		this.ret[19] = this.getKontoTyp(this.accInfo.getEntries()[0].type);
	}

	/**
	 * Maps the type code by bands of ten, so 23 gives Festgeldkonto, while 0, negatives and 90 or
	 * more give the fallback text.
	 */
	public String getKontoTyp(int i) {
		    if (i >= 1 && i <= 9) return "Girokonto";
		    if (i >= 10 && i <= 19) return "Sparkonto";
		    if (i >= 20 && i <= 29) return "Festgeldkonto";
		    if (i >= 30 && i <= 39) return "Wertpapierdepot";
		    if (i >= 40 && i <= 49) return "Kredit-/Darlehenskonto";
		    if (i >= 50 && i <= 59) return "Kreditkartenkonto";
		    if (i >= 60 && i <= 69) return "Fondsdepot bei einer Kapitalanlagegesellschaft";
		    if (i >= 70 && i <= 79) return "Bausparvertrag";
		    if (i >= 80 && i <= 89) return "Versicherungsvertrag";
		    return  "unkonwn Konto";
		  }

	public String getCreateDate() {
		// Without a creation date, slot 14 ends up null.
		if (this.accInfo.getEntries()[0].created != null) {
			return  HBCIUtils.date2String(this.accInfo.getEntries()[0].created);
		}
		else {
			return null;
		}
	}

	public String[] getResultInArray() {
		return this.ret;
	}

	/**
	 * This becomes true once setResult has stored a non-null result.
	 */
	public boolean inited() {
		if (this.accInfo == null) {
			return false;
		}
		else {
			return true;
		}
	}


}
