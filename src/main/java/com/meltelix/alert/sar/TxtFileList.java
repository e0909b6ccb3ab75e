package com.meltelix.alert.sar;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the custom-alert files that AlertManager.saveMessage writes to the outbox: *.txt.
 */
public class TxtFileList implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return name.endsWith(".txt");
	}
}
