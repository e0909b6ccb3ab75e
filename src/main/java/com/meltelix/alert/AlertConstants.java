/*
 * These are shared int constants: event ids, plus the ENABLED and DISABLED values that sendAlerts
 * compares against an AlertPermission's channel flags.
 */
package com.meltelix.alert;

import java.io.Serializable;

public class AlertConstants implements Serializable {

	public static final int ICC_ACTIVATE = 303001;	
	public static final int ICC_CANCELLATION = 303002;	
	public static final int ICC_RECHARGE = 303003;	
	public static final int ICC_FEE = 303004;	
	public static final int ICC_RESET_PIN = 303005;	
	public static final int AUTHORIZATION_REQUEST = 105010;
	public static final int FIR_PRESENTMENT_PUR = 205000; 
	
	/**
	 * sendAlerts tests for equality with this value, so any flag other than 1 counts as off.
	 */
	public static final int ENABLED = 1;
	public static final int DISABLED = 0; 
}
