/*
 * Calls GenericAlertImpl directly for project 1, product 7, so the files TestBank writes under
 * email/1/7 and sms/1/7 decide the template, subject and sender. Email goes to the GreenMail SMTP
 * server on local port 25, and SMS go to TestBank's socket through AlertManagerTest.receiveSms.
 * One map fills #NAME# and #CARD# in both texts.
 */
package com.meltelix.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.meltelix.messageserver.EnMessage;
import com.meltelix.messageserver.SMSMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class GenericAlertImplTest
{
	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", "smtp"));

	private final GenericAlertImpl impl = new GenericAlertImpl();

	private final Alert alert = new Alert();

	@Before
	public void setUp() throws Exception
	{
		TestBank.load();
		HashMap values = new HashMap();
		values.put("#NAME#", "Ana");
		values.put("#CARD#", "****1234");
		alert.setProjectId(1);
		alert.setProductId(7);
		alert.setEventId(AlertConstants.ICC_ACTIVATE);
		alert.setEmailMap(values);
		alert.setSmsMap(values);
	}

	@Test
	public void emailGoesToTheAddressListWithAttachmentsAndTheProductSettings() throws Exception
	{
		// No emailId is set, so the address list alone gives both recipients; the attachment
		// follows the text as the second part.
		alert.setToAddressList(Arrays.asList("ana@example.com", "ben@example.com"));
		MimeBodyPart receipt = new MimeBodyPart();
		receipt.setText("receipt 42");
		receipt.setFileName("receipt.txt");
		alert.addAttachment(receipt);

		assertTrue(impl.sendEmail(TestBank.BANK, alert));

		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage email = mail.getReceivedMessages()[0];
		assertArrayEquals(new Address[] { new InternetAddress("ana@example.com"), new InternetAddress("ben@example.com") },
				email.getAllRecipients());
		// Sender and subject come from email/1/7/configure.properties, and its subject overrides
		// the subject in email/1's file.
		assertEquals(new InternetAddress("product@bank.test"), email.getFrom()[0]);
		assertEquals("Product news", email.getSubject());
		MimeMultipart parts = (MimeMultipart) email.getContent();
		assertEquals(2, parts.getCount());
		assertEquals("Dear Ana, your product card ****1234 is active.", ((String) parts.getBodyPart(0).getContent()).trim());
		assertEquals("receipt.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void smsGoesToTheMessageServerFromTheProductSender() throws Exception
	{
		Future<EnMessage> sms = AlertManagerTest.receiveSms();
		alert.setMobile("+34600000000");

		assertTrue(impl.sendSms(TestBank.BANK, alert));

		SMSMessage received = sms.get(10, TimeUnit.SECONDS).getSMSMessage();
		assertEquals("+34600000000", received.getRcpPhone().getNumber());
		// "PRODUCT" is the product-7 sms_from, not the bank's "BANK".
		assertEquals("PRODUCT", received.getFrom());
		assertEquals("Product card ****1234 is active.", received.getBody().trim());
	}

	@Test
	public void eachMailerSendsThroughItsOwnSmtpHost() throws Exception
	{
		HashMap email = new HashMap();
		email.put("EMAIL", "ana@example.com");
		assertTrue(new Mailer(TestBank.BANK).sendEmail(email));

		// After the parameters are loaded again, a new Mailer uses the new host. A name under the
		// reserved .invalid domain never resolves, so that send fails and only the first message
		// arrives.
		TestBank.execute("UPDATE ALERT_PARAMETERS SET PARAM_VALUE = ? WHERE PARAM_ID = ?", "smtp.invalid",
				"MAILER_OUTGOING_SMTP");
		AlertParameters.load();
		assertFalse(new Mailer(TestBank.BANK).sendEmail(email));
		assertEquals(1, mail.getReceivedMessages().length);
	}

	@Test
	public void noTemplateForTheEventSendsNothing() throws Exception
	{
		// TestBank writes no email or SMS template for ICC_FEE, so both sends return false and no
		// email arrives, even with an address and a phone set.
		alert.setEventId(AlertConstants.ICC_FEE);
		alert.setEmailId("ana@example.com");
		alert.setMobile("+34600000000");

		assertFalse(impl.sendEmail(TestBank.BANK, alert));
		assertFalse(impl.sendSms(TestBank.BANK, alert));
		assertFalse(mail.waitForIncomingEmail(500, 1));
	}
}
