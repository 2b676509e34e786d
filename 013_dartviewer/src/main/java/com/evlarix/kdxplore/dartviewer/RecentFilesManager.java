package com.evlarix.kdxplore.dartviewer;

import java.io.File;
import java.util.List;

/**
 * Keeps the list of recently opened files, most recent first, as paths.
 */
public interface RecentFilesManager {

	/**
	 * @return the list after file was put first
	 */
	List<String> addOpenedFile(File file);

	/**
	 * Paths, most recent first, in the order addOpenedFile leaves them.
	 */
	List<String> getOpenedFiles();
}
