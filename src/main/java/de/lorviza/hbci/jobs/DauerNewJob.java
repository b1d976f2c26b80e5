/*
 * Creates a standing order through an HBCI "DauerNew" job. The constructor builds a Dauerauftrag
 * from the order fields, with no order id and no extra date, unlike the edit and delete jobs.
 * initJob lets it set the job parameters, logs the restrictions, queues the job and starts
 * threaded execution. processStatus returns a callback's "msg" entry. Otherwise it checks the
 * execution status, then the job result. On success it records the returned order id as the
 * interface's last order id and returns Errors.STR_OK.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Dauerauftrag;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.kapott.hbci.GV_Result.GVRDauerNew;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class DauerNewJob extends ThreadedJob {
	private Dauerauftrag myDauerauftrag;

	public DauerNewJob(HBCIInterface m_hbciInterface, String number_s, String blz_d, String number_d, String value, String name, String name2,
						String firstdate, String lastdate, String timeunit, int turnus, int execday, String usage, String usage_2) throws ParseException {
		hbciInterface = m_hbciInterface;
		// The order id argument is null here, because a new order has none to pass.
		myDauerauftrag = new Dauerauftrag(number_s, blz_d, number_d, value, name, name2, firstdate, lastdate, timeunit,
											turnus, execday, usage, usage_2, null, hbciInterface);
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException,
			IOException {
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info("HBCIInterface: Erzeuge Dauerauftrag");
			job = hbciInterface.getHandler().newJob("DauerNew");
			// Only the Dauerauftrag supplies parameters; no separate "date" is set for this job.
			myDauerauftrag.setJobParam(job);
			hbciInterface.getLogmanager().info("DauerNew restrictions: " + job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init DauerNew job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for ThreadedDauerNewJob!");
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}

		// The cast relies on initJob having created a "DauerNew" job.
		GVRDauerNew dauerauftrag = (GVRDauerNew) job.getJobResult();

		statusJobProtocol(dauerauftrag);

		hbciInterface.getLogmanager().info("Status: " + status.toString());
		// An execution failure is returned before the job result's own status is consulted.
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		hbciInterface.getLogmanager().info("Job done, trying to get result");
		if (dauerauftrag.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: DauerNew: done.");
			hbciInterface.getLogmanager().info(dauerauftrag.toString());
			String orderid = dauerauftrag.getOrderId();
			// When the result carries no order id, the last order id is set to an empty string, so
			// callers never read a value left over from an earlier job.
			if (orderid != null)
				hbciInterface.setLastOrderID(orderid);
			else
				hbciInterface.setLastOrderID("");

			return Errors.STR_OK;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(dauerauftrag.jobStatus.getErrorString());
			// Both the log and the returned error use the job status text, not the global status.
			return Errors.error_job(dauerauftrag.jobStatus.getErrorString());
		}
	}
}
