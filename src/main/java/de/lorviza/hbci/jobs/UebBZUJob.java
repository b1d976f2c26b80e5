/*
 * Builds a "UebBZU" job for the HBCI handler from a UeberweisungBZU and starts it on the handler's
 * threaded execution path. The constructor only parses the input strings into the structure.
 * initJob must be called afterwards to create, fill, queue and run the job. If init fails, the
 * error is logged, the handler is reset and the exception is rethrown wrapped.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.UeberweisungBZU;

import java.text.ParseException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class UebBZUJob extends ThreadedJob
{
	
	private UeberweisungBZU myUeberweisung;
	
	public UebBZUJob(HBCIInterface m_hbciInterface, String number_s, String blz_d, String number_d, String value, String name, String name2, String bzu_data)
		throws ParseException
	{
		hbciInterface = m_hbciInterface;
		// A ParseException can only come from this structure constructor, and when it is thrown no
		// job is created.
		myUeberweisung = new UeberweisungBZU(number_s, blz_d, number_d, value, name, name2, bzu_data, hbciInterface);
	}

	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try {
			job = hbciInterface.getHandler().newJob("UebBZU");
			myUeberweisung.setJobParam(job);
			// Parameters are applied before queueing, so the queued job already carries the
			// transfer data when execution starts.
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init Ueberweisung BZÜ job", e);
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
