/*
 * Edits an existing standing order through an HBCI "DauerEdit" job. Construction matches
 * DauerDelJob: a Dauerauftrag with order id plus a strictly parsed dd.MM.yyyy date. initJob sets
 * these parameters, queues the job and starts threaded execution. processStatus returns a
 * callback's "msg" entry. Otherwise it checks the execution status, then the result. On success it
 * records the result's order id as the interface's last order id and returns Errors.STR_OK.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Dauerauftrag;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kapott.hbci.GV_Result.GVRDauerEdit;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class DauerEditJob extends ThreadedJob {
	private Dauerauftrag myDauerauftrag;
	/**
	 * Parsed in the constructor, so an invalid date stops construction before any job exists.
	 */
	private Date date;

	public DauerEditJob(HBCIInterface m_hbciInterface, String number_s, String blz_d, String number_d, String value, String name, String name2,
						String firstdate, String lastdate, String timeunit, int turnus, int execday, String usage, String usage_2,
						String orderid, String date) throws ParseException {
		hbciInterface = m_hbciInterface;
		myDauerauftrag = new Dauerauftrag(number_s, blz_d, number_d, value, name, name2, firstdate, lastdate, timeunit,
											turnus, execday, usage, usage_2, orderid, hbciInterface);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		// With leniency off, a month 13 or day 32 throws ParseException instead of being
		// normalised.
		df.setLenient(false);
		try {
			this.date = df.parse(date);
		} catch (ParseException e) {
			hbciInterface.getLogmanager().log(e);
			throw new ParseException(e.getMessage(), 0);
		}
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException,
			IOException {
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info("HBCIInterface: Editiere Dauerauftrag");
			job = hbciInterface.getHandler().newJob("DauerEdit");
			myDauerauftrag.setJobParam(job);
			// "date" is set after the Dauerauftrag's own parameters, on the same job.
			job.setParam("date", date);
			hbciInterface.getLogmanager().info("DauerEdit restrictions: "
					+ job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init DauerEdit job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}
	
	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for ThreadedDauerEditJob!");
		// A callback ends processing here, before any job result is read.
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}

		// The cast relies on initJob having created a "DauerEdit" job.
		GVRDauerEdit dauerauftrag = (GVRDauerEdit) job.getJobResult();

		statusJobProtocol(dauerauftrag);

		hbciInterface.getLogmanager().info("Status: " + status.toString());
		// An execution failure is reported before the result's own status is looked at, so it
		// takes precedence.
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		hbciInterface.getLogmanager().info("Job done, trying to get result");
		if (dauerauftrag.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: DauerEdit: done.");
			hbciInterface.getLogmanager().info(dauerauftrag.toString());
			String orderid = dauerauftrag.getOrderId();
			// A missing order id is stored as an empty string, so the interface's last order id is
			// never left holding the previous job's value.
			if (orderid != null)
				hbciInterface.setLastOrderID(orderid);
			else
				hbciInterface.setLastOrderID("");

			return Errors.STR_OK;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(dauerauftrag.jobStatus.getErrorString());
			// Unlike AccInfoJob, the error text comes from the job status field, not the global
			// status.
			return Errors.error_job(dauerauftrag.jobStatus.getErrorString());
		}
	}
}
