/*
 * Builds and sends a MIME email over SMTP for one bank. The constructor reads the bank's outgoing
 * SMTP host and default sender from AlertParameters. sendEmail then takes recipients, body,
 * subject, type and attachments from a map filled by the caller, and hands the message to
 * Transport. The class also carries a cached file reader plus a static placeholder replacer and a
 * date formatter.
 */
package com.meltelix.alert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class Mailer
{
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(Mailer.class);

	/**
	 * bank id
	 */
	private String bankId;

	private String senderName;

	private String message;

	private String subject = "";

	private String toEmailAddress;

	private String fromEmailAddress;

	private String bcc;

	private String cc;

	private String attachment;

	/**
	 * SMTP host for this bank, set by init and passed as mail.smtp.host.
	 */
	private String hostIPAddress;

	private String sourceFileName = "";

	private String mailerImagePath;

	private List<String> toEmailAddressList;

	/**
	 * Cache for getFileContents; once set, it is reused for every later call on this instance.
	 */
	private StringBuffer contents;

	/**
	 * @param bank_id
	 */
	public Mailer(String bank_id)
	{
		this.bankId = bank_id;
		// init runs before any send, so sendEmail can rely on the host and default sender having
		// been read.
		init();
	}

	/**
	 * Initializes various parameter settings required by mailer
	 */
	public synchronized void init()
	{
		try
		{
			// An error here is only logged; on a first call it leaves the host and sender unset.
			hostIPAddress = AlertParameters.getParameter(bankId, "MAILER_OUTGOING_SMTP");

			fromEmailAddress = AlertParameters.getParameter(bankId, "MAILER_FROM_ADDRESS");

			logger.debug("host ip address" + hostIPAddress);
			logger.debug("from address" + fromEmailAddress);

		}
		catch (Exception e)
		{
			logger.fatal("Could not initialize parameters : " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Sends an email built from the values in the given map
	 */
	public boolean sendEmail(HashMap data)
	{
		// Missing values become empty strings, a missing sender becomes the bank's
		// MAILER_FROM_ADDRESS, and a missing type becomes text/plain.
		String message = (String) data.get("EMAIL_TEXT");
		if (message == null)
		{
			message = "";
		}

		String subject = (String) data.get("EMAIL_SUBJECT");
		if (subject == null)
		{
			subject = "";
		}

		String email = (String) data.get("EMAIL");
		if (email == null)
		{
			email = "";
		}

		String fromEmailAddress = (String) data.get("FROM_EMAIL_ADDRESS");
		if (fromEmailAddress == null)
		{
			fromEmailAddress = this.fromEmailAddress;
		}

		String emailType = (String) data.get("EMAIL_TYPE");
		if (emailType == null)
		{
			emailType = "text/plain";
		}

		// Neither the list nor the attachments get a default; null skips the matching step below.
		List<String> toAddressList = (List<String>) data.get("TO_EMAIL_ADDRESS_LIST");

		List attachments = (List) data.get("ATTACHMENTS");

		logger.debug("EmailAddress: " + email);
		logger.debug("fromEmailAddress: " + fromEmailAddress);
		logger.debug("emailType: " + emailType);
		logger.debug("toAddressList: " + toAddressList);

		toEmailAddress = email;

		try
		{
			Properties prop = new Properties();
			// A new session is built for each send from these properties, so the host in effect is
			// the one init read.
			prop.put("mail.smtp.host", hostIPAddress);
			prop.put("mail.user", "root");

			Session mail_Session = Session.getInstance(prop, null);
			Message myMessage = new MimeMessage(mail_Session);
			// Fails early with a MessagingException if no smtp transport provider is available.
			mail_Session.getTransport("smtp");

			//to for single email id
			if (toEmailAddress != null && toEmailAddress.length() > 0)
			{
				// The single address and each list entry are all added as TO recipients; a
				// malformed address throws AddressException, a MessagingException, so the method
				// returns false without sending.
				InternetAddress toAddress = new InternetAddress(toEmailAddress);
				myMessage.addRecipient(Message.RecipientType.TO, toAddress);
			}

			//to for multiple Internet addresses contains email Id.
			if (toAddressList != null)
			{
				for (String toEmailAddressValue : toAddressList)
				{
					InternetAddress toAddress = new InternetAddress(toEmailAddressValue);
					myMessage.addRecipient(Message.RecipientType.TO, toAddress);
				}

			}

			InternetAddress fromAddress = new InternetAddress(fromEmailAddress);
			myMessage.setFrom(fromAddress);

			if (cc != null)
			{
				InternetAddress tocc = new InternetAddress(cc);
				myMessage.addRecipient(Message.RecipientType.CC, tocc);
			}

			Multipart multipart = null;
			// The text body is the first part and each attachment follows; an attachment that is
			// not a MimeBodyPart throws ClassCastException, caught below, and false is returned.
			multipart = new MimeMultipart("related");

			BodyPart messageBodyPart = new MimeBodyPart();
			// emailType becomes the body's MIME content type, text/plain unless the caller gave
			// another.
			messageBodyPart.setContent(message, emailType);
			multipart.addBodyPart(messageBodyPart);

			if (attachments != null)
			{
				Iterator listItr = attachments.iterator();
				while (listItr.hasNext())
				{
					multipart.addBodyPart((MimeBodyPart) listItr.next());
				}
			}

			myMessage.setContent(multipart);

			myMessage.setSentDate(new Date());
			if (subject != null)
			{
				myMessage.setSubject(subject);
			}

			myMessage.saveChanges();

			logger.debug("Sending mail.........");

			// Any failure while connecting or sending lands in the catches below, and the method
			// returns false.
			Transport.send(myMessage);
			logger.debug("end of Sending myMessage.....");
			return true;
		}
		catch (MessagingException msg_exc)
		{
			logger.error("Error sending eMail : " + msg_exc);
			msg_exc.printStackTrace();
		}
		catch (Exception exc)
		{
			logger.error("Error sending eMail1 : " + exc);
			exc.printStackTrace();
		}
		return false;
	}

	private String getFileContents(String fileName)
	{
		// The cached text is returned whatever fileName is, so each instance reads only the first
		// file it is asked for.
		if (contents != null)
		{
			return contents.toString();
		}

		contents = new StringBuffer();

		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				contents.append("\n" + line);
			}
		}
		catch (Exception e)
		{
			logger.fatal("Could not load email Template : " + e);
			e.printStackTrace();

		}

		return contents.toString();
	}

	/**
	 * @param str
	 * @param str1
	 * @param str2
	 * @return String
	 */
	public static String replaceString(String str, String str1, String str2)
	{
		// A blank source returns null, and a blank key or value returns the source unchanged.
		if (str == null || str.trim().length() <= 0) // chk for src
		{
			return null;
		}

		if (str1 == null || str1.trim().length() <= 0) // chk for str1
		{
			return str;
		}

		if (str2 == null || str2.trim().length() <= 0) // chk for str2
		{
			return str;
		}

		StringBuffer sbStr = new StringBuffer(str);
		int str1length = str1.length();
		int str2length = str2.length();
		int index = 0;
		int fromIndex = -1;

		// get the first occurance
		index = sbStr.toString().indexOf(str1, fromIndex);
		while (index >= 0)
		{
			// replace it
			sbStr.replace(index, index + str1length, str2);

			//now get the new from index
			fromIndex = index + str2length;

			if (fromIndex <= sbStr.length())
			{
				//get the occurance
				index = sbStr.toString().indexOf(str1, fromIndex);
			}
			else
			{
				// break the loop
				index = -1;
			}
		}
		return sbStr.toString();
	}

	public static String formatDate(String dateText)
	{
		String dateString = "";
		try
		{

			// Reads day, abbreviated month name and four-digit year separated by hyphens, with
			// month names in the default locale, and writes two-digit day/month/year; any
			// exception is logged and an empty string returned.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			Date date = formatter.parse(dateText);

			formatter = new SimpleDateFormat("dd/MM/yy");

			dateString = formatter.format(date);
		}
		catch (Exception ex)
		{
			logger.error("In exception : " + ex);
		}

		return dateString;
	}
}
