/*
 * AlertPermission is a serializable snapshot of one cached ALERT_MANAGEMENT row's channel flags
 * and ids. AlertManager.getPermission builds it from the cached Alert, and sendAlerts reads it,
 * copying its ids into the Alert and sending on each channel whose flag equals
 * AlertConstants.ENABLED.
 */
package com.meltelix.alert;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class AlertPermission implements Serializable {
	
	public static final Logger logger = Logger.getLogger(AlertPermission.class);
	private int email;
	private int sms;
	private int custom;	
	private int projectId;	
	/**
	 * This is -1 when getPermission matched the product-wide fallback row, and sendAlerts passes
	 * that -1 on into the Alert.
	 */
	private int productId;	
	private int eventId;
	
	
	public void setEmail(int email){
		this.email = email;
	}

	public int getEmail(){
		return email;
	}
	
	public void setSms(int sms){
		this.sms = sms;
	}

	public int getSms(){
		return sms;
	}

	public void setCustom(int custom){
		this.custom = custom;
	}

	public int getCustom(){
		return custom;
	}
	
	public void setProjectId(int projectId){
		this.projectId = projectId;
	}
	
	public int getProjectId(){
		return projectId;
	}
	
	public void setProductId(int productId){
		this.productId = productId;
	}
	
	public int getProductId(){
		return productId;
	}
	
	public void setEventId(int eventId){
		this.eventId = eventId;
	}
	
	public int getEventId(){
		return eventId;
	}


}
