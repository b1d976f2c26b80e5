/*
 * Creates and starts a "UebSEPA" job whose parameters are written here field by field from a
 * UeberweisungSEPA rather than by the structure itself. The constructor parses the inputs into the
 * structure. initJob logs each field, then writes them as "src.*", "dst.*", "btg.*" and "usage"
 * parameters. It then queues the job and starts threaded execution, returning its status.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;
import de.lorviza.hbci.structures.UeberweisungSEPA;

import java.text.ParseException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class UebSEPA extends ThreadedJob
{
	
	private UeberweisungSEPA myUeberweisung;
	
	public UebSEPA(HBCIInterface m_hbciInterface, String mybic, String myiban, String myname, String desbic, String desiban, String desname, String value, String usage)
		throws ParseException
	{
		hbciInterface = m_hbciInterface;
		myUeberweisung = new UeberweisungSEPA(mybic,myiban,myname,desbic,desiban,desname, value, usage,hbciInterface);
	}

	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try
		{
			job = hbciInterface.getHandler().newJob("UebSEPA");
			hbciInterface.getLogmanager().info("Ueberweisung: Set Job Parameters");
			hbciInterface.getLogmanager().info("Ueberweisung: src bic: "+myUeberweisung.mybic);
			hbciInterface.getLogmanager().info("Ueberweisung: src iban: "+myUeberweisung.myiban);
			hbciInterface.getLogmanager().info("Ueberweisung: src name: "+myUeberweisung.myname);
			hbciInterface.getLogmanager().info("Ueberweisung: des bic "+myUeberweisung.desbic);
			hbciInterface.getLogmanager().info("Ueberweisung: des iban: "+myUeberweisung.desiban);
			// Unlike the other fields, desname is passed through toString(), so a null desname
			// throws a NullPointerException here, which the RuntimeException branch logs, resets
			// and rethrows.
			hbciInterface.getLogmanager().info("Ueberweisung: des name: "+myUeberweisung.desname.toString());
			hbciInterface.getLogmanager().info("Ueberweisung: usage: "+myUeberweisung.usage);
			JobUtils.setParam(job, "src.bic", myUeberweisung.mybic);
			JobUtils.setParam(job, "src.iban", myUeberweisung.myiban);
			JobUtils.setParam(job, "src.name", myUeberweisung.myname);
			JobUtils.setParam(job, "dst.bic", myUeberweisung.desbic);
			JobUtils.setParam(job, "dst.iban", myUeberweisung.desiban);
			JobUtils.setParam(job, "dst.name", myUeberweisung.desname);
			JobUtils.setParam(job, "btg.value", myUeberweisung.value);
			// The currency is always EUR, whatever values were passed to the constructor.
			JobUtils.setParam(job, "btg.curr", "EUR");
			JobUtils.setParam(job, "usage", myUeberweisung.usage);
			// The job is queued only once every parameter is set, and execution starts right
			// after.
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		}
		catch (HBCI_Exception e)
		{
			// Both catch branches reset the handler after logging and rethrow a wrapping
			// exception, so no status is returned on failure.
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init Ueberweisung job", e);
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new RuntimeException(e);
		}
	}
	
}
