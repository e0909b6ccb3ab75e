/*
 * Runs a background thread that every ten minutes lists the files in an outbox folder that the
 * TxtFileList filter accepts, deserializes each as an Alert, and sends it through the AlertImpl
 * that AlertManager returns for its bank and event. A sent file is deleted, and a file that fails
 * three attempts in a row is moved into an error subfolder. The service start and stop hooks share
 * the static kill flag and alertThread reference, which the worker checks before each cycle.
 */
package com.meltelix.alert.sar;

import com.meltelix.alert.Alert;
import com.meltelix.alert.AlertImpl;
import com.meltelix.alert.AlertManager;
import com.meltelix.alert.AlertParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.system.ServiceMBeanSupport;

public class JbossStartAlertScheduler extends ServiceMBeanSupport implements
		JbossStartAlertSchedulerMBean {
	private static final Logger logger = Logger.getLogger(JbossStartAlertScheduler.class);

	/**
	 * Static, so stopService on the MBean instance can stop a worker started by a different
	 * instance.
	 */
	private static volatile boolean kill = false;

	/**
	 * Only the thread stored here keeps looping, so a second start makes the older thread exit at
	 * its next check.
	 */
	private static volatile Thread alertThread;

	/**
	 * Rebuilt by loadAlertList each cycle, then drained from the head as files are sent or given
	 * up.
	 */
	private List listToProcess = Collections.synchronizedList(new ArrayList());

	protected void startService() {
		System.out.println("Starting Alert Scheduler");
		try {
			JbossStartAlertScheduler impl = new JbossStartAlertScheduler();
			impl.startAlertScheduler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopService() {
		System.out.println("Stopping Alert Scheduler");
		// Setting kill first and then interrupting lets a sleeping worker wake early and find the
		// flag set, instead of waiting out the ten minutes.
		kill = true;
		if (alertThread != null) {
			alertThread.interrupt();
		}
	}

	public void startAlertScheduler() throws Exception {
		try {
			ThreadGroup eodThreads = new ThreadGroup("EOD_Threads");

			Thread t = new Thread(eodThreads, "EOD_Threads") {
				public void run() {
					Thread.currentThread().setName("alert");
					runJob();
				}

				private void runJob() {
					try {
						int min = 10;
						// 1000 ms × 10 × 60 = 600000 ms between cycles.
						long sleepTime = 1000 * min * 60;

						// A stopped thread, or one that a newer start replaced, ends
						while (kill != true && alertThread == this) {
							sendAlert();
							Thread.sleep(sleepTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("Error in alert scheduler " + e);
					}
					logger.info("Returning from thread");
				}

				private void sendAlert() {
					try {
						loadAlertList();
						if (listToProcess.isEmpty()) {
							return;
						}

						// maxTryCount counts consecutive failures of the current head file,
						// retried one second apart, and on the third failure the file is moved
						// out.
						int noOfTry = 3, maxTryCount = 0;
						while (listToProcess.isEmpty() == false) {
							File file = (File) listToProcess.get(0);

							// An unreadable file or one with no AlertImpl counts as a failed send
							Alert alert = read(file);
							AlertImpl impl = alert == null ? null : AlertManager.getAlertImpl(alert
									.getBankId(), alert.getEventId());
							boolean status = impl != null && impl.sendCustom(alert.getBankId(),
									alert);
							logger.debug("custom status " + status);
							if (status) {
								boolean deleteFile = file.delete();
								if(!deleteFile) {
									logger.debug("Could not delete file : " + file);

									file.deleteOnExit();
									file = null;
								}
								listToProcess.remove(0);
								maxTryCount = 0;
							} else {
								maxTryCount++;
								if (maxTryCount >= noOfTry) {
									// Give up on this alert and park it in the error folder
									boolean moveFile = file.renameTo(new File(
											file.getParentFile(), "error" + File.separator
													+ file.getName()));
									logger.debug("Moved file " + moveFile);
									listToProcess.remove(0);
									maxTryCount = 0;
								}
							}
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Cleared before publishing the thread, so a start that follows stopService still
			// runs.
			kill = false;
			alertThread = t;
			t.start();
		} catch (Exception e) {
			logger.fatal("Fatal error: " + e.getMessage());
			e.printStackTrace();
			// The original cause is only logged, and the caller sees this generic message.
			throw new Exception("Error in starting alert scheduler");
		}
	}

	public static void main(String[] args) {
		try {
			JbossStartAlertScheduler impl = new JbossStartAlertScheduler();
			impl.startAlertScheduler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAlertList() {
		// The outbox that AlertManager.saveMessage writes to, with its default
		String path = AlertParameters.getParameter(null, "OUTBOX_PATH");
		// Falls back to a fixed path when OUTBOX_PATH is not set.
		File outbox = new File(path != null ? path : "D:\\accosa\\alerts\\outbox");
		// Get all files in that directory with '*.txt'
		File[] files = null;
		// Files left from a cycle that ended early are still in the folder and are listed again
		listToProcess.clear();

		if (outbox.canRead()) {
			files = outbox.listFiles(new TxtFileList());
		} else {
			logger.debug("Can't read file : " + outbox);
		}

		// Add to load list
		for (int i = 0; files != null && i < files.length; i++) {
			listToProcess.add(new File(files[i].getAbsolutePath()));
		}
	}

	/**
	 * Returns null when the file cannot be opened or does not hold an Alert, because every
	 * exception is caught here, and sendAlert counts that as a failed send.
	 */
	private static Alert read(File file) throws IOException {
		Alert alert = null;
		try (FileInputStream inStream = new FileInputStream(file);
				ObjectInputStream objStream = new ObjectInputStream(inStream)) {
			alert = (Alert) objStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alert;
	}
}
