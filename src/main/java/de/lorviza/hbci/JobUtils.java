/*
 * Static helpers forward a named parameter to an HBCI job only when a value is present, so callers
 * can pass optional fields without null checks.
 */
package de.lorviza.hbci;

import java.util.Date;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;

public class JobUtils {
  
  public static void setParam(HBCIJob job, String paramName, String value) {
    // An empty string counts as absent, just like null, and leaves the parameter unset.
    if (value != null && value.length() > 0)
      job.setParam(paramName, value);
  }
  
  public static void setParam(HBCIJob job, String paramName, int value) {
    // An int cannot be null, so this overload always sets the parameter, zero included.
    job.setParam(paramName, value);
  }

  public static void setParam(HBCIJob job, String paramName, Value value) {
    if (value != null)
      job.setParam(paramName, value);
  }
  
  public static void setParam(HBCIJob job, String paramName, Date date) {
    if (date != null)
      job.setParam(paramName, date);
  }
  
  public static void setParam(HBCIJob job, String paramName, Konto acc) {
    if (acc != null) 
      job.setParam(paramName, acc);   
  }
}
