/*
 * This interface defines the channel senders that AlertImplFactory creates by reflection; each
 * send method returns a success flag, which sendAlerts only logs.
 */
package com.meltelix.alert;

public interface AlertImpl{
	public boolean sendCustom(String bankId, Alert data);
	public boolean sendEmail(String bankId, Alert data);
	public boolean sendSms(String bankId, Alert data);
}
