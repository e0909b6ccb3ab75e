/*
 * Sends an alert for a bank as email or SMS. Each path loads the matching template, substitutes
 * the alert's placeholder values and applies defaults from a bank-level or product-level
 * configure.properties. It then starts a background thread for delivery, through Mailer for email
 * and MessageServerAPI for SMS. A true result means that thread was started, not that the message
 * arrived; delivery errors are only logged inside it. Configured defaults are also written back
 * onto the alert.
 */
package com.meltelix.alert;

import com.meltelix.messageserver.EnMessage;
import com.meltelix.messageserver.MessageServerAPI;
import com.meltelix.messageserver.RcpPhone;
import com.meltelix.messageserver.SMSMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
* implementation of AlertImpl interface
*/ 

public class GenericAlertImpl implements AlertImpl
{
	private static final Logger logger = Logger.getLogger(GenericAlertImpl.class);

	public boolean sendCustom(String bank_id, Alert alert)
	{
		// Returns true without sending anything; only the fatal-level log line is produced.
		logger.fatal("--------------------- Override this Implementation ------------------- ");
		try
		{
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param alert
	 * @return boolean
	 */
	public boolean sendEmail(final String bank_id, final Alert alert)
	{
		logger.debug("Email Alert is being processed");
		// Proceeds with a single address or a non-empty address list; otherwise false is returned
		// and nothing is sent.
		if (alert.getEmailId() != null || (alert.getToAddressList() != null && alert.getToAddressList().size()>0))
		{
			String emailText = AlertUtility.getEmailText(bank_id, alert);
			if (emailText == null)
			{
				logger.debug("emailText was null");
				return false;
			}
			HashMap emailMap = alert.getEmailMap();
			String data = null;
			String key = null;
			if (emailMap != null)
			{
				Set set = emailMap.keySet();
				Iterator itr = set.iterator();
				// Each key is replaced everywhere by its value, one key at a time in the map's
				// iteration order, so a value containing another key may or may not be replaced
				// depending on that order.
				while (itr.hasNext())
				{
					key = (String) itr.next();
					data = (String) emailMap.get(key);
					emailText = AlertUtility.replaceString(emailText, key, data);
				}
			}
			String configPath = AlertParameters.getParameter(bank_id, "CONFIG_PATH");
			String configFilePath = configPath + "email/" + bank_id + "/configure.properties";
			// A product-level file under email/<bank_id>/<productId>/ replaces the bank-level one
			// only when the product id is positive and that file exists.
			if(null != alert && alert.getProductId() >0 
					&&  new File(configPath + "email/" + bank_id+File.separator+alert.getProductId()+"/configure.properties").isFile())
			{
			
				 configFilePath = configPath + "email/" + bank_id +File.separator+alert.getProductId()+"/configure.properties";
			}
			
			Properties config = AlertUtility.getProperties(configFilePath);
			
			
			if (config != null)
			{
				// Subject and sender already set on the alert win over the file. The email type is
				// overwritten whenever the file loads, becoming null if the key is absent, which
				// Mailer turns into text/plain.
				if (alert.getEmailSubject() == null)
				{
					alert.setEmailSubject(config.getProperty("email_subject"));
				}

				if (alert.getEmailFromAddress() == null)
				{
					alert.setEmailFromAddress(config.getProperty("email_from_address"));
				}
				
				alert.setEmailType(config.getProperty("email_type"));

			}
			else
			{
				logger.warn("No configuration file present for the bank");
			}

			// These are the keys Mailer.sendEmail reads; a null value there falls back to its own
			// default.
			HashMap hm = new HashMap();
			hm.put("EMAIL", alert.getEmailId());
			hm.put("EMAIL_TEXT", emailText);
			hm.put("EMAIL_SUBJECT", alert.getEmailSubject());
			hm.put("FROM_EMAIL_ADDRESS", alert.getEmailFromAddress());
			hm.put("EMAIL_TYPE", alert.getEmailType());
			hm.put("ATTACHMENTS", alert.getAttachments());
			hm.put("TO_EMAIL_ADDRESS_LIST", alert.getToAddressList());
			
		// Built on the calling thread, so the bank's SMTP host and default sender are read before
		// the thread starts.
		Mailer mailer = new Mailer(bank_id);
		
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						mailer.sendEmail(hm);
					}
					catch (Exception io)
					{
						logger.warn("Error in email" + io);
						io.printStackTrace();
						
					}
				}
			};
			thread.setName("EmailAlertThread");
			thread.start();

			// Returned as soon as the thread starts; the result of Mailer.sendEmail is not
			// reported back.
			return true;

		}
		else
		{
			logger.debug("No email...!");
		}
		return false;
	}

	/**
	 * @param alert
	 * @return boolean
	 */
	public boolean sendSms(final String bank_id, final Alert alert)
	{
		logger.debug("Sms Alert is being processed");
		if (alert.getMobile() != null)
		{
			// The port stays a string until the send thread parses it, so a non-numeric value
			// becomes a logged exception there while this method still returns true.
			final String smsHost = AlertParameters.getParameter(bank_id, "SMS_HOST");
			final String smsPort = AlertParameters.getParameter(bank_id, "SMS_PORT");
			String smsText = AlertUtility.getSmsText(bank_id, alert);
			if (smsText == null)
			{
				logger.debug("smsText was null");
				return false;
			}
			String configPath = AlertParameters.getParameter(bank_id, "CONFIG_PATH");
			String configFilePath = configPath + "sms/" + bank_id + "/configure.properties";
			if(null != alert && alert.getProductId() >0 
				&&  new File(configPath + "sms/" + bank_id+File.separator+alert.getProductId()+"/configure.properties").isFile())
			{
				configFilePath = configPath + "sms/" + bank_id +File.separator+alert.getProductId()+"/configure.properties";
				logger.debug("Sms Alert Product Available Path : "+configPath);
			}
			logger.debug("Sms Alert Path : "+configFilePath);
			Properties config = AlertUtility.getProperties(configFilePath);

			
			if (config != null)
			{
				// sms_from supplies the sender only when the alert has none.
				if (alert.getSmsFrom() == null)
				{
					alert.setSmsFrom(config.getProperty("sms_from"));
				}
				
			}
			else
			{
				logger.warn("No configuration file present for the bank");
			}

			HashMap smsMap = alert.getSmsMap();
			String data = null;
			String key = null;
			if (smsMap != null)
			{
				Set set = smsMap.keySet();
				Iterator itr = set.iterator();
				while (itr.hasNext())
				{
					key = (String) itr.next();
					data = (String) smsMap.get(key);
					smsText = AlertUtility.replaceString(smsText, key, data);
				}
			}

			// The anonymous thread class can capture only effectively final locals, and smsText is
			// reassigned in the loop above, so it is copied here.
			final String smsTextForThread=smsText;
			
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						EnMessage enM = new EnMessage();
						RcpPhone rcpPhone = new RcpPhone();
						rcpPhone.setNumber(alert.getMobile());
						SMSMessage smsMessage = new SMSMessage();
						smsMessage.setSMSType("SMS");
						smsMessage.setRcpPhone(rcpPhone);
						logger.debug("sms from: "+alert.getSmsFrom());
						smsMessage.setFrom(alert.getSmsFrom());
						smsMessage.setBody(smsTextForThread);
						enM.setSMSMessage(smsMessage);
						enM.setRefId(123L);
						EnMessage enMessageRes = MessageServerAPI.sendMessage(enM,smsHost, Integer.parseInt(smsPort));
						logger.debug("SMS SuccessCode : "+enMessageRes.getSuccessCode());
					}
					catch (Exception io)
					{
						logger.warn("Error in sms" + io);
						io.printStackTrace();
						
					}
				}
			};
			thread.setName("SmsAlertThread");
			thread.start();
			return true;

		}
		else
		{
			logger.debug("No mobile...!");
		}
		return false;
	}

}
