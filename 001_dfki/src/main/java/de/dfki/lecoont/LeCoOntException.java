/*
 * Carries an error code and a free-text parameter through the application's exceptions, and
 * renders both for display with an optional resource bundle of code descriptions. The code
 * defaults to ERR-0000 and the parameter to an empty string.
 */
package de.dfki.lecoont;

import java.util.ResourceBundle;

public class LeCoOntException extends Exception {

	public final static String ERR_UNKNOWN                       = "ERR-0000";
	public final static String ERR_CONCEPT_MAP_LOCK_FAILED       = "ERR-0001";
	public final static String ERR_CONCEPT_LOCK_FAILED           = "ERR-0002";
	public final static String ERR_WRONG_LOGIN_DATA              = "ERR-0003";
	public final static String ERR_NOT_AUTHENTICATED             = "ERR-0004";
	public final static String ERR_SESSION_EXPIRED               = "ERR-0005";
	public final static String ERR_CONCEPT_UNLOCK_FAILED         = "ERR-0006";
	public final static String ERR_READ_ONLY_MODIFIED            = "ERR-0007";
	public final static String ERR_INCONSISTANT_LOCK             = "ERR-0008";
	public final static String ERR_ANONYMOUS_USR_CREATION_NOT_ALLOWED = "ERR-0009";
	
	
	private static final long serialVersionUID = -7230501487636433862L;
	private String param = "";
	private String errCode = ERR_UNKNOWN;
	
	public LeCoOntException() {
		super();
	}
	
	/**
	 * The single string becomes both the message and the error code, while the parameter stays
	 * empty.
	 */
	public LeCoOntException(String s) {
		super(s);
		errCode = s;
	}
	
	public LeCoOntException(String errCode, String param) {
		// The message joins code and parameter with a five-hash separator, for example
		// ERR-0001#####map7.
		super(errCode + "#####" + param);
		this.errCode = errCode;
		this.param = param;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	
	/**
	 * Looks up the code's description in the lecoontexception bundle; if the bundle or key is
	 * missing, the exception is swallowed and only the code and parameter are returned.
	 */
	public String toString() {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("lecoontexception");
			return errCode + " (" + rb.getString(errCode) + ") for " + param;
		} catch (Exception e) {
		}
		return errCode + " " + param;
	}
	
}
