/*
 * Lists the standing orders of one account through an HBCI "DauerList" job. The constructor stores
 * the account number and an order id. initJob resolves the account, sets "my", adds "orderid" only
 * when it is non-empty, queues the job and starts threaded execution. processStatus returns a
 * callback's "msg" entry. Otherwise it checks the execution status, then the result, and registers
 * a successful list with the interface's standing-order manager. It returns the string that
 * addDauerList gives back instead of Errors.STR_OK.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRDauerList;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class DauerListJob extends ThreadedJob {
	private String number;
	/**
	 * An empty string means no order id is sent with the job.
	 */
	private String orderid;

	public DauerListJob(HBCIInterface m_hbciInterface, String m_number, String orderid) {
		hbciInterface = m_hbciInterface;
		number = m_number;
		this.orderid = orderid;
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException,
			IOException {
		HBCIExecThreadedStatus status = null;
		try {
			// The account is looked up at init time from the stored number.
			Konto src = hbciInterface.getPassport().getAccount(number);
			hbciInterface.getLogmanager().info("HBCIInterface: DauerList for account " + src.toString());
			job = hbciInterface.getHandler().newJob("DauerList");
			// "my" is always set, and "orderid" is optional, so an empty orderid leaves that
			// parameter off the job.
			job.setParam("my", src);
			// optional parameter:
			if (orderid.length() > 0)
				job.setParam("orderid", orderid);
			hbciInterface.getLogmanager().info("DauerList restrictions: "
					+ job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init DauerList job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for DauerList!");
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}

		// The cast relies on initJob having created a "DauerList" job.
		GVRDauerList dauerlist = (GVRDauerList) job.getJobResult();

		statusJobProtocol(dauerlist);

		hbciInterface.getLogmanager().info("Status: " + status.toString());
		// An execution failure is reported before the list result is checked.
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		hbciInterface.getLogmanager().info(
				"Job done, trying to get result");
		if (dauerlist.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: DauerList: done.");
			hbciInterface.getLogmanager().info(dauerlist.toString());

			// The list is handed to the interface's standing-order manager. Its return value
			// becomes this method's result, so callers get that string on success instead of
			// Errors.STR_OK.
			String dauerlist_number = hbciInterface.getManagerDauer().addDauerList(dauerlist);
			return dauerlist_number;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(dauerlist.jobStatus.getErrorString());
			// The error text is taken from the job status field, which is also what gets logged.
			return Errors.error_job(dauerlist.jobStatus.getErrorString());
		}
	}
}
