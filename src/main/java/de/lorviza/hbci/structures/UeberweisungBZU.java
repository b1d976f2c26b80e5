/*
 * Holds the data of a transfer that carries bzudata. The source account is looked up through the
 * passport, the destination is built from a bank code and account number, and the amount is parsed
 * as EUR. setJobParam logs the source, destination and amount, then writes every field onto the
 * job through JobUtils.setParam under its own key.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import java.text.ParseException;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;

public class UeberweisungBZU {

	private Konto    src;
	private Konto    dst;
	private Value    btg;
	private String   name, name2;
	private String	 bzudata;

	private HBCIInterface myhbciInterface;


	public UeberweisungBZU (String number_s,
						 String blz_d,
						 String number_d,
						 String value,
                         String name,
                         String name2,
                         String bzudata,
                         HBCIInterface hbciInterface) throws ParseException {


		myhbciInterface = hbciInterface;

		// Each of src, dst and btg is set only when its input strings are non-empty; otherwise the
		// field stays null.
		if (number_s.length() > 0)  this.src = myhbciInterface.getPassport().getAccount (number_s);
		// dst needs both blz_d and number_d, so one empty string is enough to skip it.
		if (blz_d.length() > 0 && number_d.length() > 0)  this.dst = new Konto (blz_d, number_d);
		if (value.length() > 0) this.btg = new Value (value,"EUR");

		this.name = name;
		this.name2 = name2;
		this.bzudata = bzudata;
	}

	public void setJobParam (HBCIJob job) {
		myhbciInterface.getLogmanager().info ("Ueberweisung: Set Job Parameters");
		myhbciInterface.getLogmanager().info ("Ueberweisung: src: " + this.src.toString());
		myhbciInterface.getLogmanager().info ("Ueberweisung: dst: " + this.dst.toString());
		myhbciInterface.getLogmanager().info ("Ueberweisung: betrag: " + this.btg.toString());

		JobUtils.setParam(job, "src" 	  , this.src);
		JobUtils.setParam(job, "dst" 	  , this.dst);
		JobUtils.setParam(job, "btg" 	  , this.btg);
		JobUtils.setParam(job, "name"     , this.name);
		JobUtils.setParam(job, "name2"    , this.name2);
		JobUtils.setParam(job, "bzudata"  , this.bzudata);
	}
}
