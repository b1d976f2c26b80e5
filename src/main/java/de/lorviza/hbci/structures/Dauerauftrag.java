/*
 * Holds a standing order's data, parsed from plain strings, and copies it onto an HBCI job. The
 * constructor resolves the source account through the interface's passport, builds the target
 * account and a EUR amount, and parses the first and last execution dates. setJobParam then hands
 * every field to JobUtils under its job parameter name. setOrderid can set the order id after
 * construction and before setJobParam.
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

public class Dauerauftrag {

	private Konto    src;
	private Konto    dst;
	private Value    btg;
	private String   name, name2, usage, usage_2;
	private Date     firstdate;
	private Date     lastdate;
	private String   timeunit;
	private int		 turnus;
	private int		 execday;
	private String   orderid;

	/**
	 * Used for the passport lookup in the constructor and for logging in setJobParam.
	 */
	private HBCIInterface myhbciInterface;


	public Dauerauftrag (String number_s,
						 String blz_d,
						 String number_d,
						 String value,
						 String name,
						 String name2,
						 String firstdate,
						 String lastdate,
						 String timeunit,
						 int turnus,
						 int execday,
						 String usage,
						 String usage_2,
						 String orderid,
						 HBCIInterface hbciInterface) throws ParseException {

		// Non-lenient, so a day 32 or month 13 is rejected instead of rolling over into a later
		// month or year.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setLenient (false);

		myhbciInterface = hbciInterface;

		// Each string checked with length() must be non-null. Empty input leaves src, dst or btg
		// null, and dst needs both bank code and account number.
		if (number_s.length() > 0)  this.src = myhbciInterface.getPassport().getAccount (number_s);
		if (blz_d.length() > 0 && number_d.length() > 0)  this.dst = new Konto (blz_d, number_d);
		if (value.length() > 0) this.btg = new Value (value,"EUR");

		this.name = name;
		this.name2 = name2;

		// An empty date string means no date; a malformed one is logged and rethrown as a new
		// ParseException with the same message and error offset 0.
		try {
			if (firstdate.length() > 0)  {
				this.firstdate = df.parse (firstdate);
			} else {
				this.firstdate = null;
			}

			if (lastdate.length() > 0) {
				this.lastdate = df.parse (lastdate);
			} else {
				this.lastdate = null;
			}
		} catch (ParseException pe) {
			hbciInterface.getLogmanager().log(pe);
			throw new ParseException (pe.getMessage(), 0);
		}

		this.timeunit = timeunit;
		this.turnus = turnus;
		this.execday = execday;
		this.usage = usage;
		this.usage_2 = usage_2;
		this.orderid = orderid;
	}

	public void setJobParam (HBCIJob job) {
		myhbciInterface.getLogmanager().info ("Dauerauftrag: Set Job Parameters");

		// Fields left null are passed on too; turnus and execday go as ints.
		JobUtils.setParam(job, "src" 	   , this.src);
		JobUtils.setParam(job, "dst" 	   , this.dst);
		JobUtils.setParam(job, "btg" 	   , this.btg);
		JobUtils.setParam(job, "name"      , this.name);
		JobUtils.setParam(job, "firstdate" , this.firstdate);
		JobUtils.setParam(job, "timeunit"  , this.timeunit);
		JobUtils.setParam(job, "turnus"	   , this.turnus);
		JobUtils.setParam(job, "execday"   , this.execday);
		JobUtils.setParam(job, "lastdate"  , this.lastdate);
		JobUtils.setParam(job, "name2"     , this.name2);
		JobUtils.setParam(job, "usage"     , this.usage);
		JobUtils.setParam(job, "usage_2"   , this.usage_2);
		JobUtils.setParam(job, "orderid"   , this.orderid);
	}

	public void setOrderid (String orderid) {
		this.orderid = orderid;
	}
}
