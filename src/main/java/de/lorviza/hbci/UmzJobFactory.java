package de.lorviza.hbci;

import de.lorviza.hbci.jobs.NewUmzJob;
import de.lorviza.hbci.jobs.ThreadedJob;
import de.lorviza.hbci.jobs.UmzJob;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

/**
 * This class is kind of a wrapper around the de.lorviza.hbci.jobs...Job classes.
 * It will contain constructors for many common job problems.
 * @see de.lorviza.hbci.jobs.UmzJob
 *
 */
public class UmzJobFactory {

	/**
	 * Creates an UmzJob which looks for
	 * balances of the last given number of days
	 * @param hbciInterface current HBCIInterface instance
	 * @param konto account number
	 * @param tage number of days
	 * @return
	 */
	public static ThreadedJob makeUmzJob(HBCIInterface hbciInterface, String konto, int tage) throws HBCI_Exception
	{
		Date start;
		Date end;
		try
		{
			Calendar c = new GregorianCalendar();
			// add carries across month and year boundaries. Start keeps the current time of day,
			// so tage 30 spans from 30 days ago at this time until now. A negative tage puts start
			// after end.
			c.add(Calendar.DAY_OF_YEAR, -tage);
			start = c.getTime();
			end = new Date();
			return(new UmzJob(hbciInterface,konto,start, end));
		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception(e);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates an UmzJob which looks for
	 * balances between START_DATE and END_DATE
	 * @param hbciInterface current HBCIInterface instance
	 * @param konto account number
	 * @param firstDay Start Date (dd.MM.yyyy)
	 * @param secondDay End Date (dd.MM.yyyy)
	 * @return
	 *
	 * Format trickergefahr!!!
	 */
	public static ThreadedJob makeUmzJob(HBCIInterface hbciInterface, String konto, String firstDay, String secondDay) throws ParseException
	{
		Date start;
		Date end;
		HBCIUtils.log("### firstDay: "+firstDay+"; secondDay: "+secondDay, HBCIUtils.LOG_DEBUG);
		try
		{
	        DateFormat dateFormat= new SimpleDateFormat("dd.MM.yyyy");
	        // Strict parsing rejects impossible dates such as a 31st of February instead of
	        // rolling them over.
	        dateFormat.setLenient(false);

	        try
	        {
	        	start = dateFormat.parse(firstDay);
	        	end = dateFormat.parse(secondDay);
				return(new UmzJob(hbciInterface,konto,start, end));
	        }
	        catch (ParseException e)
	        {
	        	hbciInterface.getLogmanager().log(e);
	        	// The new exception keeps the message but has error offset 0 instead of the
	        	// original position.
	        	throw new ParseException(e.getMessage(),0);
	        }

		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception(e);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Generates an UmzJob for the given Month
	 * See Calendar.get(Calendar.MONTH) for help to define de month
	 *
	 * <pre>
	 *        Calendar c = new GregorianCalendar();
	 *        int monat = c.get(Calendar.MONTH);
	 * </pre>
	 *
	 * @param hbciInterface current HBCIInterface instance
	 * @param konto
	 * @param monat the Month
	 * @return
	 */
	public static ThreadedJob makeMonatUmzJob(HBCIInterface hbciInterface, String konto,int monat) throws HBCI_Exception
	{
		Date start;
		Date end;
		try
		{
			Calendar c = new GregorianCalendar();
			// monat is zero-based as in Calendar.MONTH (0 is January), and the year is the current
			// one. The lenient calendar turns 12 into January of the next year.
			c.set(Calendar.MONTH,monat);
			// Calendar applies set fields lazily, so setting day 1 before getTime keeps a short
			// month from overflowing. On the 31st with monat 1, start is still the 1st of
			// February, not early March.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			start = c.getTime();
	        // The maximum comes from the already chosen month, so end falls on the 28th to the
	        // 31st. Milliseconds are never cleared, so start and end keep the current ones.
	        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
	        c.set(Calendar.HOUR_OF_DAY, 23);
	        c.set(Calendar.MINUTE, 59);
	        c.set(Calendar.SECOND, 59);
			end = c.getTime();
			return(new UmzJob(hbciInterface,konto,start, end));
		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception(e);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Generates an UmzJob for the Current Month
	 *
	 * @param hbciInterface current HBCIInterface instance
	 * @param konto
	 * @return
	 */
	public static ThreadedJob makeCurrMonatUmzJob(HBCIInterface hbciInterface, String konto) throws HBCI_Exception
	{
		try
		{
			// Exceptions from makeMonatUmzJob arrive already logged and wrapped, and are logged
			// and wrapped once more here.
			return(makeMonatUmzJob(hbciInterface, konto, new GregorianCalendar().get(Calendar.MONTH)));
		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception(e);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Generates a NewUmzJob for the given account
	 * Returns null if the job could not be created
	 *
	 * @param hbciInterface current HBCIInterface instance
	 * @param konto
	 * @return
	 */
	public static ThreadedJob makeNewUmzJob(HBCIInterface hbciInterface, String konto) throws HBCI_Exception
	{
		try
		{
			return(new NewUmzJob(hbciInterface, konto));
		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			// An HBCI_Exception is not passed on despite the signature. Callers get null and must
			// check for it.
			return(null);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}

	}
}
