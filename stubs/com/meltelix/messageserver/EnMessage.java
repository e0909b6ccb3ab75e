/*
 * Stub: a small working replacement for the message server's client classes, which can't be had
 * here. An EnMessage carries one SMS to the message server and comes back as its answer, with the
 * server's success code set.
 */
package com.meltelix.messageserver;

import java.io.Serializable;

public class EnMessage implements Serializable
{
	private long refId;

	private SMSMessage smsMessage;

	private int successCode;

	public void setRefId(long refId)
	{
		this.refId = refId;
	}

	public SMSMessage getSMSMessage()
	{
		return smsMessage;
	}

	public void setSMSMessage(SMSMessage smsMessage)
	{
		this.smsMessage = smsMessage;
	}

	public int getSuccessCode()
	{
		return successCode;
	}

	public void setSuccessCode(int successCode)
	{
		this.successCode = successCode;
	}
}
