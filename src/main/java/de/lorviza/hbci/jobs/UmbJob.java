/*
 * Creates an "Umb" job from an Ueberweisung and runs it on the HBCI handler's threaded path.
 * Construction parses the strings and may throw ParseException. initJob then builds the job, lets
 * the structure set its parameters, queues the job and starts it. On any HBCI or runtime failure
 * it logs the error, resets the handler and rethrows it wrapped.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Ueberweisung;

import java.text.ParseException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class UmbJob extends ThreadedJob
{
	
	private Ueberweisung myUeberweisung;
	
	public UmbJob(HBCIInterface m_hbciInterface, String number_s, String blz_d, String number_d, String value, String name, String name2, String usage, String usage_2)
		throws ParseException
	{
		hbciInterface = m_hbciInterface;
		// The two trailing empty strings fill constructor arguments that this job has no input
		// for.
		myUeberweisung = new Ueberweisung(number_s, blz_d, number_d, value, name, name2, usage, usage_2, "", "", hbciInterface);
	}

	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try
		{
			job = hbciInterface.getHandler().newJob("Umb");
			myUeberweisung.setJobParam(job);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		}
		catch (HBCI_Exception e)
		{
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init Umbuchung job", e);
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
