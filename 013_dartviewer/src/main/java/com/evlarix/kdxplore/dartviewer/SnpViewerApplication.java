package com.evlarix.kdxplore.dartviewer;

import java.io.File;
import java.util.List;

/**
 * The running viewer's place on the user's machine. The recent-file list is kept in
 * SnpViewerProperties, so SnpViewerProperties.initialise must have run before it is used.
 */
public class SnpViewerApplication {

	/**
	 * Created when the class loads. It holds no state; the recent-file calls go through to
	 * SnpViewerProperties.
	 */
	private static final SnpViewerApplication SINGLETON = new SnpViewerApplication();

	public static SnpViewerApplication getInstance() {
		return SINGLETON;
	}

	private SnpViewerApplication() {
	}

	/**
	 * The user's folder, where SnpViewerProperties.initialise creates its file when none exists.
	 */
	public File getApplicationFolder() {
		// Read again on each call from the user.home system property.
		return new File(System.getProperty("user.home"));
	}

	public List<String> addOpenedFile(File file) {
		return SnpViewerProperties.getInstance().addOpenedFile(file, null);
	}

	public List<String> getOpenedFiles() {
		return SnpViewerProperties.getInstance().getOpenedFiles(null);
	}
}
