/*
 * Checks the caches loaded from BANK_INSTANCE and ALERT_PARAMETERS, and that changed rows are seen
 * only after each cache is loaded again.
 */
package com.meltelix.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

public class BankConfigurationTest
{
	@Before
	public void setUp() throws Exception
	{
		TestBank.load();
	}

	@Test
	public void bankInstancesAreFoundByIdAndName()
	{
		// The bank is one shared object, found by int id, string id and name; ids come back as
		// strings, and id 2 is unknown.
		BankInstance bank = BankInstance.getById(1);
		assertEquals("CommonConnectionPool", bank.getConnectionPool());
		assertSame(bank, BankInstance.getById("1"));
		assertSame(bank, BankInstance.getByName("First Bank"));
		Iterator ids = BankInstance.getAllBankInstanceId();
		assertEquals("1", ids.next());
		assertFalse(ids.hasNext());
		assertTrue(BankInstance.isValidBankInstanceId(1));
		assertFalse(BankInstance.isValidBankInstanceId("2"));
		assertNull(BankInstance.getById(2));
		assertEquals("GlobalConnectionPool", BankInstance.getGlobalPoolName());
	}

	@Test
	public void parametersHaveTheApplicationRootReplaced()
	{
		// @PREPAID_APP_ROOT@ in a value is replaced by the PREPAID_HOME that TestBank set, giving
		// the config path under the temp directory.
		assertEquals(TestBank.home + "/config/", AlertParameters.getParameter(TestBank.BANK, "CONFIG_PATH"));
		assertNull(AlertParameters.getParameter(TestBank.BANK, "NO_SUCH_PARAMETER"));
	}

	@Test
	public void parametersLoadWithoutTheApplicationRootOrAValue() throws Exception
	{
		TestBank.insert("ALERT_PARAMETERS", "A_UNSET", null);
		// Without PREPAID_HOME the placeholder stays as written, and a row with a null value gives
		// null like a missing one. The property stays cleared until the next TestBank.load sets
		// it.
		System.clearProperty("PREPAID_HOME");
		AlertParameters.load();

		assertNull(AlertParameters.getParameter(TestBank.BANK, "A_UNSET"));
		assertEquals("@PREPAID_APP_ROOT@/config/", AlertParameters.getParameter(TestBank.BANK, "CONFIG_PATH"));
		assertEquals("localhost", AlertParameters.getParameter(TestBank.BANK, "SMS_HOST"));
	}

	@Test
	public void reloadingTakesUpChangedRows() throws Exception
	{
		TestBank.execute("UPDATE ALERT_MANAGEMENT SET STATUS = ? WHERE EVENT_ID = ?", 1, AlertConstants.ICC_CANCELLATION);
		TestBank.execute("UPDATE ALERT_PARAMETERS SET PARAM_VALUE = ? WHERE PARAM_ID = ?", "7171", "SMS_PORT");
		TestBank.insert("BANK_INSTANCE", "2", "Second Bank", "", 1, "CommonConnectionPool");
		TestBank.insert("ALERT_IMPL", 2, GenericAlertImpl.class.getName());
		TestBank.insert("CLIENT_ALERT_IMPL", "2", AlertConstants.ICC_ACTIVATE, 2);

		// Each of the five caches keeps what it read when it was loaded, so all are loaded again
		// before the changed status, port, bank and mapping can show.
		AlertManager.load();
		AlertManager.loadClientImpl();
		AlertParameters.load();
		AlertImplFactory.load();
		BankInstance.reLoad();

		assertEquals(1, AlertManager.getPermission(1, 5, AlertConstants.ICC_CANCELLATION, "1").getEmail());
		assertEquals("7171", AlertParameters.getParameter(TestBank.BANK, "SMS_PORT"));
		assertEquals("Second Bank", BankInstance.getById(2).getBankName());
		assertSame(AlertImplFactory.getAlertImpl("2"), AlertManager.getAlertImpl("2", AlertConstants.ICC_ACTIVATE));
	}
}
