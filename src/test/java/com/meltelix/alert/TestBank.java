/*
 * Builds the one-bank fixture that the alert tests call from setUp. Each call makes a fresh temp
 * PREPAID_HOME with templates and properties for bank 1 and its product 7, and an outbox with an
 * error directory. It then rebuilds the database from schema.sql with fixed rows and loads each
 * cache again. The SMS socket is made once and reused, and its port goes into SMS_PORT. insert and
 * execute go through CommonConnectionPool, and outboxFiles and read let tests inspect saved custom
 * alerts.
 */
package com.meltelix.alert;

import com.meltelix.alert.sar.TxtFileList;
import com.meltelix.commonutil.AppUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;

/**
 * One bank, "1", in the in-memory database behind AppUtility's pools, with its templates under a
 * new PREPAID_HOME, an outbox, and the module's caches loaded from it. SMS go to smsServer.
 */
public class TestBank
{
	public static final String BANK = "1";

	public static ServerSocket smsServer;

	public static File home;

	public static File outbox;

	public static void load() throws Exception
	{
		// Made once and kept, and its port is written into SMS_PORT on every load. Port 0 takes
		// any free port, and the 10 s timeout stops a waiting accept from hanging.
		if (smsServer == null)
		{
			smsServer = new ServerSocket(0);
			smsServer.setSoTimeout(10000);
		}
		// A new directory on each load, so one test's templates and outbox files never reach the
		// next.
		home = Files.createTempDirectory("prepaid").toFile();
		System.setProperty("PREPAID_HOME", home.getPath());
		outbox = new File(home, "outbox");
		new File(outbox, "error").mkdirs();
		write("email/1/EMAIL_1_303001.txt", "Dear #NAME#, card #CARD# is active.");
		write("email/1/configure.properties", "email_subject=Card activated");
		write("email/1/7/configure.properties", "email_subject=Product news\nemail_from_address=product@bank.test");
		write("email/1/7/EMAIL_1_303001.txt", "Dear #NAME#, your product card #CARD# is active.");
		write("sms/1/SMS_1_303001.txt", "Card #CARD# is active.");
		write("sms/1/SMS_1_303003.txt", "Recharged #AMOUNT#.");
		write("sms/1/configure.properties", "sms_from=BANK");
		write("sms/1/7/configure.properties", "sms_from=PRODUCT");
		write("sms/1/7/SMS_1_303001.txt", "Product card #CARD# is active.");

		// Empties the database and rebuilds the tables, so rows that an earlier test inserted are
		// gone.
		execute("DROP ALL OBJECTS");
		execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
		insert("BANK_INSTANCE", BANK, "First Bank", "", 1, "CommonConnectionPool");
		insert("ALERT_IMPL", 1, GenericAlertImpl.class.getName());
		insert("CLIENT_ALERT_IMPL", BANK, AlertConstants.ICC_ACTIVATE, 1);
		insert("CLIENT_ALERT_IMPL", BANK, AlertConstants.ICC_RECHARGE, 1);
		insert("CLIENT_ALERT_IMPL", BANK, AlertConstants.ICC_FEE, 1);
		insert("ALERT_MANAGEMENT", 1, 5, AlertConstants.ICC_ACTIVATE, "Card activated", 1, 1, 1, 1);
		insert("ALERT_MANAGEMENT", 1, 5, AlertConstants.ICC_CANCELLATION, "Card cancelled", 1, 1, 1, 0);
		insert("ALERT_MANAGEMENT", 1, -1, AlertConstants.ICC_RECHARGE, "Recharge", 0, 1, 0, 1);
		insert("ALERT_MANAGEMENT", 1, -1, AlertConstants.ICC_FEE, "Fee", 0, 0, 1, 1);
		insert("ALERT_PARAMETERS", "CONFIG_PATH", "@PREPAID_APP_ROOT@/config/");
		insert("ALERT_PARAMETERS", "OUTBOX_PATH", "@PREPAID_APP_ROOT@/outbox");
		insert("ALERT_PARAMETERS", "MAILER_OUTGOING_SMTP", "localhost");
		insert("ALERT_PARAMETERS", "MAILER_FROM_ADDRESS", "alerts@bank.test");
		insert("ALERT_PARAMETERS", "SMS_HOST", "localhost");
		insert("ALERT_PARAMETERS", "SMS_PORT", "" + smsServer.getLocalPort());
		// Loaded only after the rows exist, since each cache keeps what it read until it is loaded
		// again.
		BankInstance.reLoad();
		AlertParameters.load();
		AlertManager.load();
		AlertManager.loadClientImpl();
		AlertImplFactory.load();
	}

	public static void insert(String table, Object... row) throws SQLException
	{
		// One ? per value, e.g. three values give VALUES (?, ?, ?), and the values must follow the
		// table's column order.
		execute("INSERT INTO " + table + " VALUES (" + String.join(", ", Collections.nCopies(row.length, "?")) + ")",
				row);
	}

	public static void execute(String sql, Object... values) throws SQLException
	{
		try (Connection con = AppUtility.getDBConnection("CommonConnectionPool");
				PreparedStatement pst = con.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				pst.setObject(i + 1, values[i]);
			}
			pst.execute();
		}
	}

	public static File[] outboxFiles()
	{
		// Only .txt files directly in the outbox, so the error directory and the files parked in
		// it are not counted.
		return outbox.listFiles(new TxtFileList());
	}

	public static Alert read(File file) throws Exception
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return (Alert) in.readObject();
		}
	}

	private static void write(String path, String text) throws Exception
	{
		File file = new File(home, "config/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
