/*
 * Stub: a small working replacement for the message server's client classes, which can't be had
 * here. One SMS: its type, recipient, sender and text.
 */
package com.meltelix.messageserver;

import java.io.Serializable;

public class SMSMessage implements Serializable
{
	private String smsType;

	private RcpPhone rcpPhone;

	private String from;

	private String body;

	public void setSMSType(String smsType)
	{
		this.smsType = smsType;
	}

	public RcpPhone getRcpPhone()
	{
		return rcpPhone;
	}

	public void setRcpPhone(RcpPhone rcpPhone)
	{
		this.rcpPhone = rcpPhone;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}
}
