package de.lorviza.hbci;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.kapott.hbci.structures.BigDecimalValue;
import org.kapott.hbci.structures.Value;

/**
 * Every to4d overload returns text, using the literal "null" in place of a missing value instead
 * of returning null or throwing.
 */
public class StringUtils {
	private final static String NULL = "null";
	private final static String DATE_FORMAT = "dd.MM.yyyy";
	private final static String TIME_FORMAT = "HH:mm:ss";
	public final static int DATE = 0;
	public final static int TIME = 1;

/**
 * Transforms a String to a String
 * "null" will be returned if the String vanishes
 * @param s
 * @return
 */
	public static String to4d(String s)
	{
		if (s == null)
		{
			return(NULL);
		}
		else
		{
			return(s);
		}
	}

/**
 * Transforms a Date to a String
 * "null" will be returned if the String vanishes
 * @param d
 * @return
 */
	public static String to4d(Date d)
	{
        // Standards fuer Datumsausgabe werden hier gesetzt.
        DateFormat dateFormat= new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setLenient(false);

        // A null date makes format throw, so the result is "null" rather than an exception.
        try  { return(dateFormat.format(d));
        }
        catch (RuntimeException e)
        {
        	return(NULL);
        }
	}

/**
 * Transforms a Date to a String
 * "null" will be returned if the String vanishes
 * @param d
 * @param format date or time
 * @return
 */
	public static String to4d(Date d, int format)
	{
        DateFormat dateFormat= null;
        if (format == DATE) dateFormat= new SimpleDateFormat(DATE_FORMAT);
        if (format == TIME) dateFormat= new SimpleDateFormat(TIME_FORMAT);
        // A format other than DATE or TIME leaves dateFormat null. The resulting
        // NullPointerException is caught and gives "null", as does a null date.
        try  { dateFormat.setLenient(false);
        	   return(dateFormat.format(d));
        }
        catch (RuntimeException e)
        {
        	return(NULL);
        }
	}

/**
 * Transforms a int to a String
 * "null" will be returned if the String vanishes
 * @param i
 * @return
 */
	public static String to4d(int i)
	{
		try
		{
			return(String.valueOf(i));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a double to a String
 * "null" will be returned if the String vanishes
 * @param d
 * @return
 */
	public static String to4d(double d)
	{
		try
		{
			return(String.valueOf(d));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms an amount (from Value) to a String
 * "null" will be returned if the String vanishes
 * @param v
 * @return
 */
	public static String to4d(Value v)
	{
		try
		{
			BigDecimal b = v.getBigDecimalValue().stripTrailingZeros();
			// Trailing zeros are dropped, but at least one decimal is kept. 12.50 becomes "12.5".
			// 100 becomes "100.0", because stripping gives 1E+2 with a negative scale. 0.00
			// becomes "0.0".
			return(b.scale() > 0 ? b.toPlainString() : b.setScale(1).toPlainString());
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a BigDecimal (from BigDecimalValue) to a String
 * "null" will be returned if the String vanishes
 * @param v
 * @return
 */
	public static String to4d(BigDecimalValue v)
	{
		try
		{
			BigDecimal b = v.getValue().stripTrailingZeros();
			// Same rule as for Value, and a null value or null content also gives "null".
			return(b.scale() > 0 ? b.toPlainString() : b.setScale(1).toPlainString());
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a boolean to a String
 * "null" will be returned if the String vanishes
 * @param b
 * @return
 */
	public static String to4d(boolean b)
	{
		try
		{
			return(String.valueOf(b));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a long to a String
 * @param l
 * @return
 */
	public static String to4d(long l)
	{
		try
		{
			return(Long.toString(l));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a String[] to a String
 * "null" will be returned if the String vanishes
 * @param s
 * @return
 */
	public static String to4d(String[] s, int i)
	{
		try
		{
			// An index outside the array, or a null array, gives "null". A null element also
			// prints as "null" through String.valueOf.
			return(String.valueOf(s[i]));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}

/**
 * Transforms a List to a String
 * "null" will be returned if the String vanishes
 * @param s
 * @return
 */
	public static String to4d(List s, int i)
	{
		try
		{
			// An index outside the list, or a null list, gives "null", and so does a null element.
			return(String.valueOf(s.get(i)));
		}
		catch (RuntimeException e)
		{
			return(NULL);
		}
	}
}
