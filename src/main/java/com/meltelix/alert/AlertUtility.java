/*
 * Loads per-bank alert templates and properties files from under the bank's CONFIG_PATH parameter,
 * and fills placeholders in text. getEmailText and getSmsText build a template file name from the
 * alert's project and event ids, prefer a product-specific copy when one exists, and read it
 * through getFileContents. Callers then substitute values with replaceString and read sender
 * settings with getProperties. Failures are reported by returning null rather than by throwing, so
 * every caller has to check the result.
 */
package com.meltelix.alert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class containing utility functions for Alert module
 *
 */

public class AlertUtility implements Serializable
{
	/**
	 * Logger for this class
	 */
	public static final Logger logger = Logger.getLogger(AlertUtility.class);

	/**
	 * @param bank_id
	 * @param alert
	 * @return emailText
	 */
	public static String getEmailText(String bank_id, Alert alert)
	{
		// A placeholder map is required as well as a bank and an alert; without one no text is
		// produced.
		if (alert == null || bank_id == null || alert.getEmailMap() == null)
		{
			return null;
		}

		String emailText = null;
		
		// CONFIG_PATH is concatenated as is, so it must end with a separator; the result is
		// CONFIG_PATH followed by email/<bank_id>/.
		String configPath = AlertParameters.getParameter(bank_id, "CONFIG_PATH") + "email" + File.separatorChar + bank_id+File.separatorChar;
		
		try
		{
			// For project 3 and event 7 the name is EMAIL_3_7.txt; with product id 5 the file
			// email/<bank_id>/5/EMAIL_3_7.txt is used if it exists, otherwise the bank-level file.
			String emailTemplateName = "EMAIL_" + alert.getProjectId() + "_" + alert.getEventId() + ".txt";
			if(null != alert && alert.getProductId() >0 
					&&  new File(configPath+alert.getProductId()+File.separator+emailTemplateName).isFile())
			{
				emailTemplateName = alert.getProductId()+File.separator+"EMAIL_" + alert.getProjectId() + "_" + alert.getEventId() + ".txt";
				logger.debug("Product Available email Template Path configPath : " + configPath+emailTemplateName);
			}
			logger.debug("Template Path : " + configPath+emailTemplateName);
			emailText = getFileContents(configPath+emailTemplateName);
			// getFileContents returns an empty string for a missing or unreadable file, so empty
			// is treated like missing.
			if (emailText == null || emailText.equals(""))
			{
				return null;
			}

			return emailText;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @param bank_id
	 * @param alert
	 * @return smsText
	 */
	public static String getSmsText(String bank_id, Alert alert)
	{
		if (alert == null || bank_id == null || alert.getSmsMap() == null) 
		{
			return null;
		}

		String smsText = null;
		String configPath = AlertParameters.getParameter(bank_id, "CONFIG_PATH") + "sms" + File.separatorChar+bank_id+File.separatorChar;
		
		try
		{
			String smsTemplateName = "SMS_" + alert.getProjectId() + "_" + alert.getEventId() + ".txt";
			if(null != alert && alert.getProductId() >0 
					&&  new File(configPath+alert.getProductId()+File.separator+smsTemplateName).isFile())
			{
				smsTemplateName = alert.getProductId()+File.separator+"SMS_" + alert.getProjectId() + "_" + alert.getEventId() + ".txt";
				logger.debug("Product Available sms Template Path configPath : " + configPath+smsTemplateName);
			}
			logger.debug("sms template path "+configPath+smsTemplateName);
			smsText = getFileContents(configPath+smsTemplateName);
			if (smsText == null || smsText.equals(""))
			{
				return null;
			}
			
			return smsText;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @param fileName
	 * @return String
	 */
	private static String getFileContents(String fileName) 
	{
		// A newline is added before each line, so the text of a read file starts with \n; a read
		// error is logged and whatever was read so far is returned.
		StringBuffer contents = new StringBuffer();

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
		if (str == null)
		{
			return null;
		}
		if (str1 == null)
		{
			return str;
		}
		if (str2 == null)
		{
			return str;
		}

		// Only the source is trimmed; the search uses the key as given, while the replaced span
		// and the skip distance use the trimmed lengths of key and value.
		StringBuffer sbStr = new StringBuffer(str.trim());
		int str1length = str1.trim().length();
		int str2length = str2.trim().length();
		int index = 0;
		int fromIndex = -1;
		// get the first occurance
		index = sbStr.toString().indexOf(str1, fromIndex);
		while (index >= 0)
		{
			sbStr.replace(index, index + str1length, str2);
			// The search resumes after the inserted value, so a value is not searched again; key
			// #N# and value Ann turn Dear #N# #N# into Dear Ann Ann, and the next search from 12
			// finds nothing.
			fromIndex = index + str2length;
			if (fromIndex <= sbStr.length())
			{
				index = sbStr.toString().indexOf(str1, fromIndex);
			}
			else
			{
				index = -1;
			}
		}
		return sbStr.toString();
	}

	/**
	 * @param path
	 * @return Properties
	 */
	public static Properties getProperties(String path)
	{
		logger.debug("Property path "+path);
		Properties properties = new Properties();

		// Gives null instead of empty Properties when the file is missing or unreadable, which
		// callers use to detect an absent configure.properties.
		try (FileInputStream in = new FileInputStream(path))
		{
			properties.load(in);
			return properties;
		}
		catch (Exception e)
		{
			logger.error("Error: " + e);
			e.printStackTrace();
			
		}

		return null;
	}

}
