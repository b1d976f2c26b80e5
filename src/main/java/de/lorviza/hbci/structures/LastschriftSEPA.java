/*
 * Holds the data of a SEPA direct debit as public string fields, filled by one of three
 * constructors. The first takes mandate id, creditor id, collection date, signature date and
 * sequence type as given. The other two take up to four extra usage lines, a date and an order id,
 * and convert the date before storing it as the collection date. Fields a constructor does not
 * take stay null.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.kapott.hbci.manager.HBCIUtils;

public class LastschriftSEPA {

	public String 	mybic;
	public String	myiban;
	public String	myname;
	public String 	srcbic;
	public String	srciban;
	public String	srcname;
	public String   value;
	public String   usage;
	public String   usage_3, usage_4, usage_5, usage_6;

	public String   mandatid;
	public String 	creditorid;
	public String 	signdate;
	public String 	seqtype;
	public String 	colldate;
	public String 	orderid;

	public HBCIInterface myhbciInterface;

	/**
	 * Stores colldate exactly as passed, without parsing; usage_3 to usage_6 and orderid stay
	 * null.
	 */
	public LastschriftSEPA (String mybic, String myiban, String myname,
			String srcbic, String srciban, String srcname,
			String value,  String usage,
			String mandatid, String creditorid, String colldate, String signdate, String seqtype,
			HBCIInterface hbciInterface) {

		myhbciInterface = hbciInterface;

		this.mybic 		= mybic;
		this.myiban 	= myiban;
		this.myname 	= myname;
		this.srcbic 	= srcbic;
		this.srciban 	= srciban;
		this.srcname 	= srcname;

		this.value = value;
		this.usage = usage;

		this.mandatid 	= mandatid;
		this.creditorid = creditorid;
		this.colldate   = colldate;
		this.signdate   = signdate;
		this.seqtype    = seqtype;
	}

	/**
	 * Delegates to the fifteen-argument constructor below with the four extra usage lines null, so
	 * date ends up in colldate.
	 */
	public LastschriftSEPA (String mybic, String myiban, String myname,
			String srcbic, String srciban, String srcname,
			String value,  String usage, String date, String orderid,
			HBCIInterface hbciInterface) throws ParseException {
		this (mybic,myiban,myname,srcbic,srciban,srcname,
				value,usage,null,null,null,null,date,orderid,hbciInterface);
	}

	public LastschriftSEPA (String mybic, String myiban, String myname,
			String srcbic, String srciban, String srcname,
			String value,  String usage,
			String usage_3, String usage_4, String usage_5, String usage_6, String date, String orderid,
			HBCIInterface hbciInterface) throws ParseException {

		// Non-lenient, so an impossible day or month fails with ParseException.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setLenient (false);

		myhbciInterface = hbciInterface;

		this.mybic 		= mybic;
		this.myiban 	= myiban;
		this.myname 	= myname;
		this.srcbic 	= srcbic;
		this.srciban 	= srciban;
		this.srcname 	= srcname;

		this.value = value;
		this.usage = usage;
		this.usage_3 = usage_3;
		this.usage_4 = usage_4;
		this.usage_5 = usage_5;
		this.usage_6 = usage_6;
		// The date arrives as dd.MM.yyyy and is stored in colldate as an ISO string via HBCIUtils;
		// an empty string leaves colldate null, and date must be non-null since length() is called
		// on it.
		if (date.length() > 0) this.colldate = HBCIUtils.date2StringISO (df.parse (date));
		this.orderid = orderid;
	}

	public void setOrderid (String orderid) { this.orderid = orderid; }
}
