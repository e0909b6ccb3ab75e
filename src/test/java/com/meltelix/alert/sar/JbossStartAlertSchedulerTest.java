/*
 * Runs JbossStartAlertScheduler over outbox files that AlertManager.sendAlerts saves for
 * custom-only events. PIN resets are mapped to FlakyAlertImpl, whose static try counts, keyed by
 * description, show how often sendCustom ran for each alert; fees go to GenericAlertImpl.
 * waitForEmptyOutbox polls until the scheduler has taken every file and returns what ended up in
 * outbox/error.
 */
package com.meltelix.alert.sar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltelix.alert.Alert;
import com.meltelix.alert.AlertConstants;
import com.meltelix.alert.AlertImpl;
import com.meltelix.alert.AlertImplFactory;
import com.meltelix.alert.AlertManager;
import com.meltelix.alert.TestBank;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;

public class JbossStartAlertSchedulerTest
{
	/**
	 * Registered for PIN resets: sendCustom fails as many times as the alert's amount, then
	 * succeeds.
	 */
	public static class FlakyAlertImpl implements AlertImpl
	{
		/**
		 * Never cleared, and each test uses its own descriptions, so counts do not mix.
		 */
		static final Map<String, Integer> tries = new ConcurrentHashMap<>();

		public boolean sendCustom(String bankId, Alert alert)
		{
			// True from the try after amount failures: with amount 2, tries 1 and 2 fail and try 3
			// succeeds.
			return tries.merge(alert.getDescription(), 1, Integer::sum) > alert.getAmount();
		}

		public boolean sendEmail(String bankId, Alert alert)
		{
			return false;
		}

		public boolean sendSms(String bankId, Alert alert)
		{
			return false;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		TestBank.load();
		// TestBank.load has already filled the caches, so these rows need AlertManager and the
		// factory loaded again. The PIN-reset row copies the fee row's flags, which turn on custom
		// only.
		TestBank.insert("ALERT_IMPL", 2, FlakyAlertImpl.class.getName());
		TestBank.insert("CLIENT_ALERT_IMPL", TestBank.BANK, AlertConstants.ICC_RESET_PIN, 2);
		TestBank.insert("ALERT_MANAGEMENT", 1, -1, AlertConstants.ICC_RESET_PIN, "PIN reset", 0, 0, 1, 1);
		AlertManager.load();
		AlertManager.loadClientImpl();
		AlertImplFactory.load();
	}

	@Test
	public void deliversCustomAlertsAndParksOnesThatFailThreeTimes() throws Exception
	{
		raise(AlertConstants.ICC_FEE, "fee", 0);
		raise(AlertConstants.ICC_RESET_PIN, "refused", 99);
		assertEquals(2, TestBank.outboxFiles().length);
		// A file that is not an alert, and an alert of an event with no AlertImpl
		Files.write(new File(TestBank.outbox, "partial.txt").toPath(), new byte[0]);
		Alert unmapped = new Alert();
		unmapped.setBankId(TestBank.BANK);
		unmapped.setEventId(AlertConstants.AUTHORIZATION_REQUEST);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(TestBank.outbox, "unmapped.txt"))))
		{
			out.writeObject(unmapped);
		}

		// With amount 99, "refused" never succeeds, so it is tried three times and parked along
		// with partial.txt and unmapped.txt, while the fee alert is not parked.
		JbossStartAlertScheduler.main(new String[0]);

		File[] parked = waitForEmptyOutbox();
		// Files compare by path, so the order is fixed for the checks below.
		Arrays.sort(parked);
		assertEquals(3, parked.length);
		assertEquals("refused", TestBank.read(parked[0]).getDescription());
		assertEquals("partial.txt", parked[1].getName());
		assertEquals("unmapped.txt", parked[2].getName());
		assertEquals(3, (int) FlakyAlertImpl.tries.get("refused"));
	}

	@Test
	public void retryCountStartsAgainForEachAlert() throws Exception
	{
		raise(AlertConstants.ICC_RESET_PIN, "twice", 2);
		raise(AlertConstants.ICC_RESET_PIN, "once", 1);

		new JbossStartAlertScheduler().start();

		assertEquals(0, waitForEmptyOutbox().length);
		// Three tries for "twice" and two for "once" show that each alert gets its own retry
		// count.
		assertEquals(3, (int) FlakyAlertImpl.tries.get("twice"));
		assertEquals(2, (int) FlakyAlertImpl.tries.get("once"));
	}

	@Test
	public void stoppingEndsTheThreadAndStartingAgainDeliversAgain() throws Exception
	{
		JbossStartAlertScheduler scheduler = new JbossStartAlertScheduler();
		Set<Thread> before = schedulerThreads();
		scheduler.start();
		Set<Thread> started = schedulerThreads();
		// Removing the threads present before start leaves exactly the new scheduler thread.
		started.removeAll(before);
		assertEquals(1, started.size());

		scheduler.stop();
		Thread thread = started.iterator().next();
		thread.join(10000);
		assertFalse(thread.isAlive());

		raise(AlertConstants.ICC_FEE, "after restart", 0);
		// The alert raised after stop is taken once the same object is started again.
		scheduler.start();
		assertEquals(0, waitForEmptyOutbox().length);
	}

	private static Set<Thread> schedulerThreads()
	{
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Named EOD_Threads until it runs
			if (thread.getName().equals("alert") || thread.getName().equals("EOD_Threads"))
			{
				threads.add(thread);
			}
		}
		return threads;
	}

	private static void raise(int event, String description, long failures)
	{
		Alert alert = new Alert();
		alert.setDescription(description);
		alert.setAmount(failures);
		// Product 5 has no row for fee or PIN reset, so the project's product -1 rows decide, and
		// only the custom file is written.
		AlertManager.sendAlerts(AlertManager.getPermission(1, 5, event, TestBank.BANK), alert, TestBank.BANK);
	}

	/**
	 * Waits for the scheduler to take every alert from the outbox and returns the parked ones.
	 */
	private static File[] waitForEmptyOutbox() throws InterruptedException
	{
		// Up to 300 polls of 100 ms, about 30 s, before the check fails on a non-empty outbox.
		for (int i = 0; i < 300 && TestBank.outboxFiles().length > 0; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(0, TestBank.outboxFiles().length);
		return new File(TestBank.outbox, "error").listFiles();
	}
}
