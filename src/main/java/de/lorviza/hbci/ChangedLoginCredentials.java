/*
 * Holds a user's old and new login identifiers plus a status code, and returns them as one
 * six-slot string array once the status marks changed credentials; callers fill it through the two
 * setters and the public status field.
 */
package de.lorviza.hbci;

import java.util.Properties;

public class ChangedLoginCredentials {

	public int Status3072Rueckmeldecode = Errors.OK;
	
	public String oldUserId=null;
	public String oldCustomerId=null;
	
	public String newText=null;
	public String newUserId=null;
	public String newCustomerId=null;
	public String newAnmeldename=null;
	
	public Properties data3072 = null;
	
	ChangedLoginCredentials(){
		Status3072Rueckmeldecode = Errors.OK;
	}
	
	public int getStatus3072() {
		return Status3072Rueckmeldecode;
	}
	
	/**
	 * 
	 * @return String array of
	 * oldUserId
	 * oldCustomerId
	 * 
	 * newText
	 * newUserId
	 * newCustomerId
	 * newAnmeldename
	 */
	public String[] getChangedLoginCredentials() {
		String[] retData = new String[6];
		
		retData[0]="";retData[1]="";retData[2]="";retData[3]="";retData[4]="";retData[5]="";
		// Only the changed-credentials code (-1000) exposes the stored values; any other status
		// gives six empty strings, and fields never set come back as null.
		if (Status3072Rueckmeldecode == Errors.ERR_HBCI_LOGINCREDENTIALS) {
			retData[0] = this.oldUserId;
			retData[1] = this.oldCustomerId;
			
			retData[2] = this.newText; 
			retData[3] = this.newUserId;
			retData[4] = this.newCustomerId;
			retData[5] = this.newAnmeldename;
		}
		
		return retData;
	} 
	
	public void setNewLoginCredentials(String userId, String customerId, String Anmeldename, String text) {
		this.newUserId = userId;
		this.newCustomerId = customerId;
		this.newAnmeldename = Anmeldename;
		this.newText = text;
	}
	
	public void setOldLoginCredentials(String userId, String customerId) {
		this.oldUserId = userId;
		this.oldCustomerId = customerId;
	}
}
