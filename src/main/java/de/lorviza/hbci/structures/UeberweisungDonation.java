/*
 * Stores a donation transfer: the source account comes from the passport, the destination from a
 * bank code and account number, and the amount is parsed as EUR, plus the donor fields spenderid,
 * plz_street and name_ort. The constructor fixes every value. setJobParam then logs them and
 * passes each to JobUtils.setParam under a key equal to the field name, so the two methods are
 * linked only by the shared fields and HBCIInterface.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import java.text.ParseException;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;

public class UeberweisungDonation {
	private Konto    src;
	private Konto    dst;
	private Value    btg;
	private String   name, name2;
	private String	 spenderid;
	private String   plz_street;
	private String   name_ort;

	private HBCIInterface myhbciInterface;


	public UeberweisungDonation (String number_s,
						 String blz_d,
						 String number_d,
						 String value,
                         String name,
                         String name2,
                         String spenderid,
                         String plz_street,
                         String name_ort,
                         HBCIInterface hbciInterface) throws ParseException {

		myhbciInterface = hbciInterface;

		// An empty number_s, blz_d, number_d or value leaves src, dst or btg null; dst is built
		// only when both the bank code and the account number are non-empty.
		if (number_s.length() > 0)  this.src = myhbciInterface.getPassport().getAccount (number_s);
		if (blz_d.length() > 0 && number_d.length() > 0)  this.dst = new Konto (blz_d, number_d);
		if (value.length() > 0) this.btg = new Value (value,"EUR");

		this.name = name;
		this.name2 = name2;
		this.spenderid = spenderid;
		this.plz_street = plz_street;
		this.name_ort = name_ort;
	}

	public void setJobParam (HBCIJob job) {

		myhbciInterface.getLogmanager().info("Set Job Parameters");
		myhbciInterface.getLogmanager().info("src:    " + this.src.toString());
		myhbciInterface.getLogmanager().info("dst:    " + this.dst.toString());
		myhbciInterface.getLogmanager().info("betrag: " + this.btg.toString());
		// The three donor fields share the same "Spender:" log prefix, so these lines are told
		// apart only by their order.
		myhbciInterface.getLogmanager().info("Spender:" + this.spenderid);
		myhbciInterface.getLogmanager().info("Spender:" + this.plz_street);
		myhbciInterface.getLogmanager().info("Spender:" + this.name_ort);

		JobUtils.setParam(job, "src" 	  , this.src);
		JobUtils.setParam(job, "dst" 	  , this.dst);
		JobUtils.setParam(job, "btg" 	  , this.btg);
		JobUtils.setParam(job, "name"     , this.name);
		JobUtils.setParam(job, "name2"    , this.name2);
		JobUtils.setParam(job, "spenderid"  , this.spenderid);
		JobUtils.setParam(job, "plz_street"  , this.plz_street);
		JobUtils.setParam(job, "name_ort"  , this.name_ort);
	}
}
