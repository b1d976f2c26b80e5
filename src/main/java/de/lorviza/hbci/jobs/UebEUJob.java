/*
 * Sends a "UebForeign" job built from a UeberweisungEU through the HBCI handler's threaded
 * execution. The constructor converts the strings into the structure and may throw ParseException.
 * initJob then creates the job, lets the structure fill in its parameters, queues it and starts
 * execution, returning the threaded status.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.UeberweisungEU;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class UebEUJob extends ThreadedJob
{
	
	private UeberweisungEU myUeberweisung;
	
	public UebEUJob(HBCIInterface m_hbciInterface, String number_s, String nameSrc, String value, String nameEmpf, String usage, String iban, String dstKIName)
		throws ParseException
	{
		hbciInterface = m_hbciInterface;
		myUeberweisung = new UeberweisungEU(number_s, nameSrc, value, nameEmpf, usage, iban, dstKIName, hbciInterface);
	}

	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {
			job = hbciInterface.getHandler().newJob("UebForeign");
			myUeberweisung.setJobParam(job);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init UeberweisungEU job", e);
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
