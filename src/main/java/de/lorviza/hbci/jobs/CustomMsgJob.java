/*
 * Sends a customer message through an HBCI "CustomMsg" job. The constructor packs its arguments
 * into a CustomMsg. initJob lets that object write the job parameters, logs the restrictions,
 * queues the job and starts threaded execution. There is no processStatus override, so statuses
 * are handled by ThreadedJob.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.CustomMsg;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class CustomMsgJob extends ThreadedJob{
	private CustomMsg customMsg;
	
	public CustomMsgJob(HBCIInterface m_hbciInterface, String msg, String number_my, String curr, String betreff, String recpt) {
		hbciInterface = m_hbciInterface;
		// The message object is built once with the interface passed in, and it is reused for
		// every initJob call.
		customMsg = new CustomMsg(msg, number_my, curr, betreff, recpt, hbciInterface);
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException,
			IOException {
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info("HBCIInterface: Sende Kunden Nachricht");
			job = hbciInterface.getHandler().newJob("CustomMsg");
			// setJobParam needs the job returned by newJob, so it must follow it.
			customMsg.setJobParam(job);
			hbciInterface.getLogmanager().info("CustomMsg restrictions: "
					+ job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			// Library errors are rethrown with a job-specific message and keep their cause;
			// runtime errors are wrapped unchanged.
			throw new HBCI_Exception("Unable to init CustomMsg job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

}
