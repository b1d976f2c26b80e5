/*
 * Collects the fields of a free-text message job at construction and later copies them onto an
 * HBCIJob under fixed parameter names through JobUtils.setParam. The sender's own account is
 * resolved through the interface's passport. The constructor must run before setJobParam, because
 * setJobParam reads the stored values and the shared HBCIInterface.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.structures.Konto;

public class CustomMsg {

	private HBCIInterface myhbciInterface;
	private String msg;

	private Konto   my;
	private String curr;
	private String betreff;
	private String recpt;

	public CustomMsg (String msg,
					  String number_my,
					  String curr,
					  String betreff,
					  String recpt,
					  HBCIInterface hbciInterface) {
		myhbciInterface = hbciInterface;
		this.msg  = msg;
		// An empty account number leaves my null, so the "my" parameter later receives null.
		if (number_my.length() > 0)  this.my = myhbciInterface.getPassport().getAccount (number_my);
		this.curr    = curr;
		this.betreff = betreff;
		this.recpt   = recpt;

		hbciInterface.getLogmanager().info ("Erzeuge Nachricht");

		hbciInterface.getLogmanager().info ("Betreff:" + betreff);
		hbciInterface.getLogmanager().info ("Recpt:  " + recpt);
		hbciInterface.getLogmanager().info ("Msg:    " + msg);
	}

	public void setJobParam (HBCIJob job) {
		myhbciInterface.getLogmanager().info ("CustomMsg: Set Job Parameters");

		JobUtils.setParam(job, "msg", this.msg);
		JobUtils.setParam(job, "my", this.my);
		JobUtils.setParam(job, "my.curr", this.curr);
		JobUtils.setParam(job, "betreff", this.betreff);
		JobUtils.setParam(job, "recpt", this.recpt);
	}

}
