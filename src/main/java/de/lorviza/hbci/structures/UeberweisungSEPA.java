package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UeberweisungSEPA {

	public String 	mybic;
	public String	myiban;
	public String	myname;
	public String 	desbic;
	public String	desiban;
	public String	desname;
	public String   value;
	public String   usage;

	public HBCIInterface myhbciInterface;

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

		this (mybic,myiban,myname,desbic,desiban,desname,value,usage,
				null,null,null,null,date,orderid,hbciInterface);
	}

	public UeberweisungSEPA (String mybic, String myiban, String myname,
			String desbic, String desiban, String desname,
			String value,  String usage, String usage_3,String usage_4,String usage_5,String usage_6, String date, String orderid,
			HBCIInterface hbciInterface) throws ParseException {

		DateFormat df;
		df = new SimpleDateFormat("dd.MM.yyyy");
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
	}

	public void setOrderid (String orderid) { ; }
}
