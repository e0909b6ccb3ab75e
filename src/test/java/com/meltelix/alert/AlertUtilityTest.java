/*
 * Checks the text helpers of AlertUtility and Mailer, and the template lookup against the files
 * TestBank writes for bank 1.
 */
package com.meltelix.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class AlertUtilityTest
{
	@Before
	public void setUp() throws Exception
	{
		TestBank.load();
	}

	@Test
	public void textHelpersFillTemplatesAndFormatDates()
	{
		assertEquals("Dear Ana, Ana", AlertUtility.replaceString("Dear #N#, #N#", "#N#", "Ana"));
		// Replacement text that contains the key is not replaced again, and a null value leaves
		// the text as it was.
		assertEquals("x#N#", AlertUtility.replaceString("#N#", "#N#", "x#N#"));
		assertEquals("Dear #N#", AlertUtility.replaceString("Dear #N#", "#N#", null));
		assertEquals("Dear Ana", Mailer.replaceString("Dear #N#", "#N#", "Ana"));
		// Mailer's version differs: blank text gives null, and a blank value leaves the text
		// unchanged.
		assertNull(Mailer.replaceString("  ", "#N#", "Ana"));
		assertEquals("Dear #N#", Mailer.replaceString("Dear #N#", "#N#", " "));
		assertEquals("05/03/26", Mailer.formatDate("05-Mar-2026"));
		assertEquals("", Mailer.formatDate("2026-03-05"));

		assertEquals("BANK", AlertUtility.getProperties(TestBank.home + "/config/sms/1/configure.properties")
				.getProperty("sms_from"));
		assertNull(AlertUtility.getProperties(TestBank.home + "/config/none.properties"));

		Alert alert = new Alert();
		alert.setProjectId(1);
		alert.setEventId(AlertConstants.ICC_ACTIVATE);
		alert.setSmsMap(new HashMap());
		// Templates come back with a leading newline; without an email map, getEmailText gives
		// null even though the template file exists.
		assertEquals("\nCard #CARD# is active.", AlertUtility.getSmsText(TestBank.BANK, alert));
		assertNull(AlertUtility.getEmailText(TestBank.BANK, alert));
		alert.setEmailMap(new HashMap());
		assertEquals("\nDear #NAME#, card #CARD# is active.", AlertUtility.getEmailText(TestBank.BANK, alert));
	}
}
