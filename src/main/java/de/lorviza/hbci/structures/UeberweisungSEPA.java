/*
 * Holds a SEPA transfer's data as public fields, mostly stored exactly as passed. Three
 * constructors cover a minimal form, a form with date and order id, and one that adds four extra
 * usage lines. Only the date is parsed, into a Date. Fields a constructor does not take stay null.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UeberweisungSEPA {

	public String 	mybic;
	public String	myiban;
	public String	myname;
	public String 	desbic;
	public String	desiban;
	public String	desname;
	public String   value;
	public String   usage;
	public String   usage_3, usage_4, usage_5, usage_6;
	public Date     date;
	public String   orderid;

	public HBCIInterface myhbciInterface;

	/**
	 * Sets only accounts, names, amount and usage; date, orderid and usage_3 to usage_6 stay null.
	 */
	public UeberweisungSEPA (String mybic, String myiban, String myname,
			String desbic, String desiban, String desname,
			String value,  String usage,
			HBCIInterface hbciInterface) throws ParseException {

		myhbciInterface = hbciInterface;

		this.mybic 		= mybic;
		this.myiban 	= myiban;
		this.myname 	= myname;
		this.desbic 	= desbic;
		this.desiban 	= desiban;
		this.desname 	= desname;

		this.value = value;
		this.usage = usage;
	}

	public UeberweisungSEPA (String mybic, String myiban, String myname,
			String desbic, String desiban, String desname,
			String value,  String usage, String date, String orderid,
			HBCIInterface hbciInterface) throws ParseException {

		// Delegates with null for usage_3 through usage_6.
		this (mybic,myiban,myname,desbic,desiban,desname,value,usage,
				null,null,null,null,date,orderid,hbciInterface);
	}

	public UeberweisungSEPA (String mybic, String myiban, String myname,
			String desbic, String desiban, String desname,
			String value,  String usage, String usage_3,String usage_4,String usage_5,String usage_6, String date, String orderid,
			HBCIInterface hbciInterface) throws ParseException {

		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setLenient (false);

		myhbciInterface = hbciInterface;

		this.mybic 		= mybic;
		this.myiban 	= myiban;
		this.myname 	= myname;
		this.desbic 	= desbic;
		this.desiban 	= desiban;
		this.desname 	= desname;

		this.value = value;
		this.usage = usage;
		this.usage_3 = usage_3;
		this.usage_4 = usage_4;
		this.usage_5 = usage_5;
		this.usage_6 = usage_6;
		// Parsed strictly as dd.MM.yyyy; an empty string leaves date null, a malformed one throws
		// ParseException directly, and date must not be null since length() is called on it.
		if (date.length() > 0) this.date = df.parse (date);
		this.orderid = orderid;
	}

	public void setOrderid (String orderid) { this.orderid = orderid; }
}
