/*
 * Requests a "TermUebList" job for one passport account, optionally bounded by a start and an end
 * date, and runs it through the handler's threaded execution. The constructor parses the dates and
 * initJob builds, queues and starts the job. processStatus then passes back a callback message or,
 * once the job has finished, stores the result with the TermUeb manager and returns the number
 * that manager gives it. processStatus reads the job field set by initJob, so it must run after
 * it.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kapott.hbci.GV_Result.GVRTermUebList;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class TermUebListJob extends ThreadedJob
{
	private String number;
	private Date startdate;
	private Date enddate;
	
	public TermUebListJob(HBCIInterface m_hbciInterface, String m_number, String startdate, String enddate)
		throws ParseException
	{
		// Parsing is strict: with leniency off, a day 31 in a 30-day month is rejected instead of
		// rolling into the next month.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		dateFormat.setLenient(false);
		
		hbciInterface = m_hbciInterface;
		number = m_number;
		try
		{
			// Both date strings must be non-null. An empty string leaves the bound null, and
			// initJob then sends the job without that parameter.
			if (startdate.length() > 0)
				this.startdate = dateFormat.parse(startdate);
			else
				this.startdate = null;
			if (enddate.length() > 0)
				this.enddate = dateFormat.parse(enddate);
			else
				this.enddate = null;
		}
		catch (ParseException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new ParseException(e.getMessage(), 0); // TODO: Quellfehlerangabe
		}
	}

	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {
			Konto src = hbciInterface.getPassport().getAccount(number);
			hbciInterface.getLogmanager().info("HBCIInterface: TermUebList for account " + src.toString());
			job = hbciInterface.getHandler().newJob("TermUebList");
			job.setParam("my", src);
			if (startdate != null)
				job.setParam("startdate", startdate);
			if (enddate != null)
				job.setParam("enddate", enddate);
			hbciInterface.getLogmanager().info("TermUebList restrictions: " + job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init TermUebList job", e); 
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}

	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for TermUebList!");
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}
		
		// The result is read and its return values logged before the execution status is checked,
		// so they reach the log even when execution failed.
		GVRTermUebList termueblist = (GVRTermUebList) job.getJobResult();
		statusJobProtocol(termueblist);
		hbciInterface.getLogmanager().info("Status: " + status.toString());
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		
		hbciInterface.getLogmanager().info("Job done, trying to get result");
		
		// Only a successful result is stored, and the returned value is the number the manager
		// assigns to the stored list. Otherwise Errors.error_job turns the job status error string
		// into an error text.
		if (termueblist.isOK()) {
			hbciInterface.getLogmanager().info("HBCIInterface: TermUebList: done.");
			String termueblist_number = hbciInterface.getManagerTermUeb().addTermUebList(termueblist);
			return termueblist_number;
		} else {
			hbciInterface.getLogmanager().error("***job error");
			hbciInterface.getLogmanager().error(termueblist.jobStatus.getErrorString());
			return Errors.error_job(termueblist.jobStatus.getErrorString());
		}
	}
	
}
