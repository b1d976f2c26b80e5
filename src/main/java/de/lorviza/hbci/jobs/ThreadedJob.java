/*
 * Base for jobs that run through the handler's threaded execution and report back as strings. A
 * subclass sets hbciInterface, and its initJob creates, queues and starts the job. startExecution
 * hands the resulting status to processStatus and turns each exception it catches into an error
 * string. On a callback status, the callback's "msg" text is returned and the caller answers it
 * through execute, which resumes the handler and processes the new status the same way.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.GV_Result.HBCIJobResult;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public abstract class ThreadedJob {

	protected HBCIInterface hbciInterface;
	/**
	 * Set by initJob and read by processStatus to fetch the result, so processStatus is only valid
	 * after initJob.
	 */
	protected HBCIJob job;
	
	abstract public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException;
	
	public String startExecution()
	{
		hbciInterface.getLogmanager().info("start execution of job");
		try {
			HBCIExecThreadedStatus status = initJob();
			return processStatus(status);
		} catch (HBCI_Exception e) {
			System.out.println("Get hbci Exception: "+e);
			hbciInterface.getLogmanager().log(e);
			return Errors.getHBCIExceptionCause(e);
		} catch (FileNotFoundException e) {
			hbciInterface.getLogmanager().log(e);
			return Errors.error_filenotfound_exception(e.getMessage());
			
		} catch (IOException e) {
			hbciInterface.getLogmanager().log(e);
			return Errors.error_io_exception(e.getMessage());
		}
		catch (RuntimeException e)
		{
			hbciInterface.getLogmanager().log(e);
			// A runtime failure is reported as such only while the interface status is Errors.OK.
			// Otherwise a fixed text asks the user to connect to the bank first.
			if (hbciInterface.HBCIInterfaceStatus == Errors.OK)
				return Errors.error_runtime_exception(e.getMessage());
			else
				return "Unbale to excute getSaldo. Keine Verbindung mit Bank, bitte zuerst eine Verbindung mit Bank aufbauen";
		}
		
	}
	
	public String execute(String response) throws HBCI_Exception 
	{
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info("continue execution with: " + response);
			status = hbciInterface.getHandler().continueThreaded(response);
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			// Failures while resuming are logged and rethrown wrapped, not converted to error
			// strings as in startExecution.
			throw new HBCI_Exception(e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return processStatus(status);
	}
	
	protected void statusJobProtocol(HBCIJobResult jResult)
	{
		hbciInterface.getLogmanager().status("---Geschäftsvorfall Ergebnis---");
		// Logs each return value from index 0 to getRetNumber() minus one between marker lines;
		// with no return values only the markers appear.
		for (int i = 0; i < jResult.getRetNumber(); i++)
		{
			hbciInterface.getLogmanager().status(""+jResult.getRetVal(i));
		}
		hbciInterface.getLogmanager().status("---Ende---");
	}
	
	protected String processStatus(HBCIExecThreadedStatus status) {
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}
		
		HBCIJobResult jResult = job.getJobResult();
		statusJobProtocol(jResult);
		
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}
		// Success yields Errors.STR_OK. A failed job reports the global status error string, while
		// the job status string is only logged.
		if (jResult.isOK()) {
			hbciInterface.getLogmanager().info("job done.");
			return Errors.STR_OK;
		} else {
			hbciInterface.getLogmanager().error("job error");
			hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
			hbciInterface.getLogmanager().error(jResult.getGlobStatus().getErrorString());
			return Errors.error_job(jResult.getGlobStatus().getErrorString());
		}
		
	}

}
