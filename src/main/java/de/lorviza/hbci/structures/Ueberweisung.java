/*
 * Holds a domestic transfer's data, parsed from strings, and copies it onto an HBCI job. The
 * constructors resolve the source account through the interface's passport, build the target
 * account and a EUR amount, and parse the execution date. setJobParam logs source, target and
 * amount, then passes all fields to JobUtils under their parameter names. setOrderid can set the
 * order id after construction and before setJobParam.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;

public class Ueberweisung {

	private Konto    src;
	private Konto    dst;
	private Value    btg;
	/**
	 * Up to six usage lines; usage_3 to usage_6 are null when the shorter constructor is used.
	 */
	private String   name, name2, usage, usage_2, usage_3, usage_4, usage_5, usage_6;
	private Date     date;
	private String   orderid;

	private HBCIInterface myhbciInterface;

	public Ueberweisung (String number_s,
						 String blz_d,
						 String number_d,
						 String value,
                         String name,
                         String name2,
                         String usage,
                         String usage_2,
                         String date,
                         String orderid,
                         HBCIInterface hbciInterface) throws ParseException {
		// Passes null for usage_3 through usage_6 to the full constructor.
		this (number_s,blz_d,number_d,value,name,name2,usage,usage_2,null,null,null,null,date,orderid,hbciInterface);
	}

	public Ueberweisung (String number_s,
						 String blz_d,
						 String number_d,
						 String value,
                         String name,
                         String name2,
                         String usage,
                         String usage_2,
                         String usage_3,
                         String usage_4,
                         String usage_5,
                         String usage_6,
                         String date,
                         String orderid,
                         HBCIInterface hbciInterface) throws ParseException {

		// Non-lenient, so a day 32 or month 13 fails instead of rolling over.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setLenient (false);

		myhbciInterface = hbciInterface;

		// Every string tested with length() must be non-null. An empty account number leaves src
		// null; a non-empty one is resolved through the passport.
		if (number_s.length() > 0)  this.src = myhbciInterface.getPassport().getAccount (number_s);
		// dst is set only when both bank code and account number are given, otherwise it is null.
		if (blz_d.length() > 0 && number_d.length() > 0) {
            this.dst = new Konto(blz_d, number_d);
        } else {
		    this.dst = null;
        }
		// The amount string is always taken as EUR; an empty one leaves btg null.
		if (value.length() > 0) this.btg = new Value (value,"EUR");

		this.name = name;
		this.name2 = name2;
		this.usage = usage;
		this.usage_2 = usage_2;
		this.usage_3 = usage_3;
		this.usage_4 = usage_4;
		this.usage_5 = usage_5;
		this.usage_6 = usage_6;

		// An empty date means none; a malformed one is logged, then rethrown as a new
		// ParseException with the same message and offset 0.
		try {
			if (date.length() > 0)  {
				this.date = df.parse (date);
			} else {
                this.date = null;
            }
		} catch (ParseException pe) {
 			hbciInterface.getLogmanager().log(pe);
			throw new ParseException (pe.getMessage(), 0);
		}

		this.orderid = orderid;
	}

	public void setJobParam (HBCIJob job) {
		myhbciInterface.getLogmanager().info ("Ueberweisung: Set Job Parameters");
		// src, dst and btg may be unset (e.g. EU transfers carry no BLZ/account number)
		myhbciInterface.getLogmanager().info ("Ueberweisung: src: " + this.src);
		myhbciInterface.getLogmanager().info ("Ueberweisung: dst: " + this.dst);
		myhbciInterface.getLogmanager().info ("Ueberweisung: betrag: " + this.btg);

		// Fields left null are passed on as well.
		JobUtils.setParam(job, "src" 	  , this.src);
		JobUtils.setParam(job, "dst" 	  , this.dst);
		JobUtils.setParam(job, "btg" 	  , this.btg);
		JobUtils.setParam(job, "name"     , this.name);
		JobUtils.setParam(job, "name2"    , this.name2);
		JobUtils.setParam(job, "usage"    , this.usage);
		JobUtils.setParam(job, "usage_2"  , this.usage_2);
		JobUtils.setParam(job, "usage_3"  , this.usage_3);
		JobUtils.setParam(job, "usage_4"  , this.usage_4);
		JobUtils.setParam(job, "usage_5"  , this.usage_5);
		JobUtils.setParam(job, "usage_6"  , this.usage_6);
		JobUtils.setParam(job, "date"  , this.date);
		JobUtils.setParam(job, "orderid"  , this.orderid);
	}

	public void setOrderid (String orderid) {
		this.orderid = orderid;
	}

}
