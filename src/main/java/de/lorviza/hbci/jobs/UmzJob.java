/*
 * Requests a "KUmsAll" job for one passport account between a start and an end date and runs it
 * through threaded execution. initJob builds and starts the job. processStatus then returns a
 * callback message or, once the job has finished, stores the result with the KUms manager via
 * addAuszug and returns the number it gives. Unlike the TermUebList job, which parses optional
 * date strings, this job takes both dates as Date objects and requires both.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.util.Date;

import org.kapott.hbci.GV_Result.GVRKUms;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class UmzJob extends ThreadedJob {
	
	private Date startDate;
	private Date endDate;
	private String number;
	
	public UmzJob(HBCIInterface m_hbciInterface, String m_number, Date m_startDate, Date m_endDate){
		startDate = m_startDate;
		endDate = m_endDate;
		hbciInterface = m_hbciInterface;
		number = m_number;
	}
	
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try {
			Konto src = hbciInterface.getPassport().getAccount(number);
			hbciInterface.getLogmanager().info("HBCIInterface: Trying to get Umsätze for account " + src.toString());
			// Both dates must be non-null: calling toString on a null date throws, and the runtime
			// branch logs that exception and rethrows it wrapped.
			hbciInterface.getLogmanager().info("Start Date: " + startDate.toString());
			hbciInterface.getLogmanager().info("End Date: " + endDate.toString());
			job = hbciInterface.getHandler().newJob("KUmsAll");
			job.setParam("my", src);
			job.setParam("startdate", startDate);
			job.setParam("enddate", endDate);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init Umzaetse job", e); 
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}
	
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for ThreadedUmzJob!");
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}
		
		// Return values are logged before the execution status check, so they are recorded even
		// when execution failed.
		GVRKUms umsaetze = (GVRKUms) job.getJobResult();
		statusJobProtocol(umsaetze);
		hbciInterface.getLogmanager().info("Status: " + status.toString());
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		
		hbciInterface.getLogmanager().info("Job done, trying to get result");
		
		if (umsaetze.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: GetAccount: done.");
			hbciInterface.getLogmanager().info(umsaetze.toString());
			// Only an OK result is stored. On failure the job status error string becomes the
			// error text, not the global status string that the base class uses.
			String auszug_number = hbciInterface.getManagerKUms().addAuszug(umsaetze);
			return auszug_number;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(umsaetze.jobStatus.getErrorString());
			return Errors.error_job(umsaetze.jobStatus.getErrorString());
		}
	}

}
