/*
 * Stub: a small working replacement for the message server's client classes, which can't be had
 * here. The phone that an SMS goes to.
 */
package com.meltelix.messageserver;

import java.io.Serializable;

public class RcpPhone implements Serializable
{
	private String number;

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}
}
