/*
 * Drives AlertManager against the bank that TestBank rebuilds before each test. Mail goes to a
 * GreenMail SMTP server on local port 25, which the bank's MAILER_OUTGOING_SMTP of localhost
 * reaches, and SMS go to TestBank's socket. The tests check which channels a permission turns on
 * and how the product -1 rows serve as fallbacks. They also check what the event lists contain and
 * how an AlertImpl is chosen per bank and event. Email and SMS texts come from the template files
 * TestBank writes, with the alert's #KEY# values put in.
 */
package com.meltelix.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.meltelix.messageserver.EnMessage;
import com.meltelix.messageserver.SMSMessage;
import com.meltelix.messageserver.StandInMessageServer;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class AlertManagerTest
{
	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", "smtp"));

	@Before
	public void setUp() throws Exception
	{
		TestBank.load();
	}

	@Test
	public void raisingAnAlertSendsEmailAndSmsAndSavesTheCustomAlert() throws Exception
	{
		// Listening runs on its own thread while the test sends; the Future yields the EnMessage
		// the server received, or fails after the 10 s wait.
		Future<EnMessage> sms = receiveSms();
		Alert alert = alertToAna("#NAME#", "Ana", "#CARD#", "****1234");

		// Project 1, product 5 and ICC_ACTIVATE match the row TestBank inserts with every flag 1,
		// so an email, an SMS and a saved outbox file are all expected.
		AlertPermission permission = AlertManager.getPermission(1, 5, AlertConstants.ICC_ACTIVATE, TestBank.BANK);
		AlertManager.sendAlerts(permission, alert, TestBank.BANK);

		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage email = mail.getReceivedMessages()[0];
		// Only emailId was set, so it is the single recipient.
		assertArrayEquals(new Address[] { new InternetAddress("ana@example.com") }, email.getAllRecipients());
		// No sender in the alert nor in configure.properties: the bank's MAILER_FROM_ADDRESS.
		assertEquals(new InternetAddress("alerts@bank.test"), email.getFrom()[0]);
		assertEquals("Card activated", email.getSubject());
		// The alert's email map fills #NAME# and #CARD# in email/1's template, and the subject
		// comes from email/1's configure.properties.
		assertTrue(GreenMailUtil.getBody(email).contains("Dear Ana, card ****1234 is active."));

		SMSMessage received = sms.get(10, TimeUnit.SECONDS).getSMSMessage();
		assertEquals("+34600000000", received.getRcpPhone().getNumber());
		assertEquals("BANK", received.getFrom());
		// trim drops the newline that template text comes back with, as AlertUtilityTest shows.
		assertEquals("Card ****1234 is active.", received.getBody().trim());

		// alertToAna set no bank or event, so these fields of the saved copy come from the
		// arguments of sendAlerts.
		Alert saved = TestBank.read(TestBank.outboxFiles()[0]);
		assertEquals(TestBank.BANK, saved.getBankId());
		assertEquals(AlertConstants.ICC_ACTIVATE, saved.getEventId());
		assertEquals("+34600000000", saved.getMobile());
	}

	@Test
	public void aCustomAlertThatCannotBeSavedLeavesNoOutboxFile() throws Exception
	{
		Alert alert = alertToAna();
		// With an empty MimeBodyPart attached, saving is expected to fail and to leave no .txt
		// file in the outbox.
		alert.addAttachment(new MimeBodyPart());

		assertFalse(AlertManager.saveMessage(alert, TestBank.BANK));
		assertEquals(0, TestBank.outboxFiles().length);
	}

	@Test
	public void permissionFallsBackToProductMinusOneAndIsNullWithoutAnEnabledRow()
	{
		// Product 9 has no rows, so the lookup falls back to project 1's product -1 row for
		// ICC_FEE, which is expected with custom on and email off.
		AlertPermission permission = AlertManager.getPermission(1, 9, AlertConstants.ICC_FEE, TestBank.BANK);
		assertEquals(-1, permission.getProductId());
		assertEquals(AlertConstants.ICC_FEE, permission.getEventId());
		assertEquals(AlertConstants.ENABLED, permission.getCustom());
		assertEquals(AlertConstants.DISABLED, permission.getEmail());

		// Null both for the cancellation row, the only row whose last value is 0, and for project
		// 2, which has no rows at all.
		assertNull(AlertManager.getPermission(1, 5, AlertConstants.ICC_CANCELLATION, TestBank.BANK));
		assertNull(AlertManager.getPermission(2, 5, AlertConstants.ICC_ACTIVATE, TestBank.BANK));
	}

	@Test
	public void disabledChannelsSendNothing() throws Exception
	{
		Future<EnMessage> sms = receiveSms();
		Alert alert = alertToAna("#AMOUNT#", "50.00");

		// Recharges send SMS only.
		AlertPermission permission = AlertManager.getPermission(1, 5, AlertConstants.ICC_RECHARGE, TestBank.BANK);
		AlertManager.sendAlerts(permission, alert, TestBank.BANK);

		// The recharge template is "Recharged #AMOUNT#."; no email within a second and an empty
		// outbox show that email and custom stayed off.
		assertEquals("Recharged 50.00.", sms.get(10, TimeUnit.SECONDS).getSMSMessage().getBody().trim());
		assertFalse(mail.waitForIncomingEmail(1000, 1));
		assertEquals(0, TestBank.outboxFiles().length);
	}

	@Test
	public void eventListsComeFromAlertManagement()
	{
		// getAlertEvents maps event id to description for project 1; the cancellation event is
		// left out, and three events remain.
		HashMap enabled = AlertManager.getAlertEvents(1);
		assertEquals("Card activated", enabled.get(AlertConstants.ICC_ACTIVATE));
		assertFalse(enabled.containsKey(AlertConstants.ICC_CANCELLATION));
		assertEquals(3, enabled.size());

		// Product 5 has the activation and cancellation rows, and here the values are AlertManager
		// objects that keep the row's status, which is 0 for cancellation.
		HashMap product = AlertManager.getAlertEventsByProductId(5);
		assertEquals(2, product.size());
		AlertManager cancelled = (AlertManager) product.get(AlertConstants.ICC_CANCELLATION);
		assertEquals("Card cancelled", cancelled.getDescription());
		assertEquals(0, cancelled.getStatus());

		// Three entries for the four rows, keyed project|product|event, so the fee row of product
		// -1 is "1|-1|" followed by the event id.
		assertEquals(3, AlertManager.getAllAlerts().size());
		assertTrue(AlertManager.getAllAlerts().containsKey("1|-1|" + AlertConstants.ICC_FEE));
	}

	@Test
	public void alertImplIsChosenThroughClientAlertImpl()
	{
		// Implementation id 1 is the ALERT_IMPL row naming GenericAlertImpl, and CLIENT_ALERT_IMPL
		// maps bank 1's fee event to it. AUTHORIZATION_REQUEST has no mapping and id 2 has no
		// class, so both give null.
		AlertImpl impl = AlertImplFactory.getAlertImpl("1");
		assertTrue(impl instanceof GenericAlertImpl);
		assertEquals(impl, AlertManager.getAlertImpl(TestBank.BANK, AlertConstants.ICC_FEE));
		assertNull(AlertManager.getAlertImpl(TestBank.BANK, AlertConstants.AUTHORIZATION_REQUEST));
		assertNull(AlertImplFactory.getAlertImpl("2"));
	}

	/**
	 * An alert to Ana's address and phone, with the given template keys and values for both.
	 */
	private static Alert alertToAna(String... keysAndValues)
	{
		HashMap values = new HashMap();
		// Arguments come as key, value pairs, so an odd count reads past the end of the array; one
		// map serves for both email and SMS.
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			values.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		Alert alert = new Alert();
		alert.setEmailId("ana@example.com");
		alert.setMobile("+34600000000");
		alert.setEmailMap(values);
		alert.setSmsMap(values);
		return alert;
	}

	static Future<EnMessage> receiveSms()
	{
		return Executors.newSingleThreadExecutor().submit(() -> StandInMessageServer.serve(TestBank.smsServer));
	}
}
