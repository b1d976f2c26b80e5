/*
 * Retrieves the bank's TAN lists. initJob queues a "TANList" job without parameters and starts
 * threaded execution. processStatus passes callback messages through, or returns an Errors message
 * on failure. On success it hands the GVRTANList result to the interface through
 * setManagerTANLists and returns Errors.STR_OK, so other code can read the lists from there.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRTANList;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class TANListJob extends ThreadedJob {
	
	public TANListJob(HBCIInterface hbciInterface) {
		this.hbciInterface = hbciInterface;
	}
	
	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {

			//Erzeuge Job
			hbciInterface.getLogmanager().info("HBCIInterface: Erzeuge TANList");
			// The job takes no parameters, so creation is followed directly by queueing.
			job = hbciInterface.getHandler().newJob("TANList");
			hbciInterface.getLogmanager().info("TANList restrictions: " + job.getJobRestrictions().toString());

			// Job in Handler einfuegen
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init TANList job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			// Runtime failures are logged and rethrown wrapped; the handler is not reset on this
			// path.
			throw new RuntimeException(e);
		}

	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for ThreadedTANListJob!");
		
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
			return (String)status.getCallbackData().get("msg");
		}
		
		// Read and protocolled before the execution check, so the protocol also covers failed
		// runs.
		GVRTANList tanlists = (GVRTANList)job.getJobResult(); 
		statusJobProtocol(tanlists);

		hbciInterface.getLogmanager().info("Status: " + status.toString());
		// execution failed
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}

		hbciInterface.getLogmanager().info("Job done, trying to get result");
		
		if (tanlists.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: TANList: done.");
			hbciInterface.getLogmanager().info(tanlists.toString());
			// The whole result object is stored on the interface; the returned string only signals
			// success.
			hbciInterface.setManagerTANLists(tanlists);
			return Errors.STR_OK;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(tanlists.jobStatus.getErrorString());
			// The error text comes from the job status, not the global status.
			return Errors.error_job(tanlists.jobStatus.getErrorString());
		}

	}
	
}
