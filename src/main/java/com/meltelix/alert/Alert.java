/*
 * Alert is a serializable value holder for one alert. It carries the project, product, event and
 * bank ids, the per-channel flags, the recipients, the message texts, and free-form maps and
 * lists. AlertManager fills the ids and flags from ALERT_MANAGEMENT rows to build its cache.
 * sendAlerts then stamps the bank, event, product and project ids from an AlertPermission before
 * passing the Alert to an AlertImpl or serializing it into the outbox. addAttachment is the only
 * method with logic beyond plain get and set.
 */
package com.meltelix.alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeBodyPart;

import org.apache.log4j.Logger;

public class Alert implements Serializable {
	
	public static final Logger logger = Logger.getLogger(Alert.class);
	
	private String bankId;
	private int projectId;
	private int productId;
	private int eventId;
	/**
	 * The email, sms and custom flags come from the EMAIL, SMS and CUSTOM columns. getPermission
	 * copies them into an AlertPermission, and sendAlerts treats only the value
	 * AlertConstants.ENABLED (1) as switched on.
	 */
	private int email;
	private int sms;
	private int custom;
	/**
	 * This holds the STATUS column; the cache query reads only rows whose STATUS is 1.
	 */
	private int status;
	private long amount;
	private String emailId;
	private String mobile;
	private String description;
	private String smsText;
	private String emailText;
	private String emailSubject;
    private String emailFromAddress;
	private String smsFrom;
	private String emailType;
	private HashMap dataMap;
	private HashMap emailMap;
    private HashMap smsMap;
    /**
     * This holds MimeBodyPart objects appended by addAttachment; it stays null until either
     * addAttachment or setAttachments is called.
     */
    private List attachments;
    private List toAddressList; 

    

	/**
	 * sendAlerts overwrites this with its own bankId argument, so a value set beforehand does not
	 * survive dispatch.
	 */
	public void setBankId(String bankId){
		this.bankId = bankId;
	}


	public String getBankId(){
		return bankId;
	}


	
	public void setDataMap(HashMap dataMap){
		this.dataMap = dataMap;
	}

	public HashMap getDataMap(){
		return dataMap;
	}

	public void setEmailMap(HashMap emailMap){
		this.emailMap = emailMap;
	}

	public HashMap getEmailMap(){
		return emailMap;
	}


	public void setSmsMap(HashMap smsMap){
		this.smsMap = smsMap;
	}

	public HashMap getSmsMap(){
		return smsMap;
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
	
	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}
	public void setAmount(long amount){
		this.amount = amount;
	}

	public long getAmount(){
		return amount;
	}
	public void setEmailId(String emailId){
		this.emailId = emailId;
	}

	public String getEmailId(){
		return emailId;
	}

	public void setMobile(String mobile){
		this.mobile = mobile;
	}

	public String getMobile(){
		return mobile;
	}
	
	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return description;
	}

	public void setSmsText(String smsText){
		this.smsText = smsText;
	}

	public String getSmsText(){
		return smsText;
	}

	public void setEmailText(String emailText){
		this.emailText = emailText;
	}

	public String getEmailText(){
		return emailText;
	}

	public void setEmailSubject(String emailSubject){
		this.emailSubject = emailSubject;
	}

	public String getEmailSubject(){
		return emailSubject;
	}

	public void setEmailFromAddress(String emailFromAddress){
		this.emailFromAddress = emailFromAddress;
	}

	public String getEmailFromAddress(){
		return emailFromAddress;
	}

	public void setSmsFrom(String smsFrom){
		this.smsFrom = smsFrom;
	}

	public String getSmsFrom(){
		return smsFrom;
	}

	public void setEmailType(String emailType){
		this.emailType = emailType;
	}

	public String getEmailType(){
		return emailType;
	}	
    
    public void setAttachments(List attachments) {
        this.attachments = attachments;    
    }
    
    public List getAttachments() {
        return this.attachments;    
    }
    
    /**
     * The list is created on the first call, so callers need not set one first. A list supplied
     * through setAttachments is appended to directly, so the caller's list object changes too.
     */
    public void addAttachment(MimeBodyPart attachment) {
        if (this.attachments == null) {
            this.attachments = new ArrayList();
        }
        this.attachments.add(attachment);
    }
    
    public List getToAddressList() {
        return this.toAddressList;
    }
    
    /**
     * The list is stored as given, not copied, and the shown code never builds one.
     */
    public void setToAddressList(List addressList) {
        this.toAddressList = addressList;
    }	
}
