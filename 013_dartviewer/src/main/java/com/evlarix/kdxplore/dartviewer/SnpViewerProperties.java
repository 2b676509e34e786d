/*
 * Keeps the viewer's user settings in one shared Properties object that is loaded once and written
 * back to a file named .snpviewer_properties. initialise must run first: it looks for that file in
 * the home, working and application folders and creates the single instance, which getInstance
 * then returns. Every setter changes the in-memory properties and then stores the whole set.
 * Recent files, BrAPI base URLs and metadata selections are each kept as lists, encoded as
 * numbered keys or delimited strings. readMaxHeapSize is separate and reads only the heap setting,
 * so it can be used before initialise.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.util.Check;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SnpViewerProperties {

	private static final String BRAPI_DELIM = "^";
	private static final String BRAPI_URLS = "brapiUrls";

	private static final String META_DATA_SELECTIONS = "metaDataSelections";

	private static final String CATEGORICAL_OVERRIDE = "categoricalOverride_";
	
	private static final String MINOR_ALLELE_FIELD_NAME   = "minorAlleleFieldName";
	private static final String MISSING_FIELD_NAME   = "missingFieldName";
	private static final String GRADIENT_COLOR   = "gradientColor";
	private static final String HISTOGRAM_BIN   = "histogramBin";

	private static final boolean DEBUG = Boolean.getBoolean("SnpViewerProperties.DEBUG");
	
	private static final String RECENT_FILES_COUNT = "n-recentFiles";
	private static final String RECENT_FILE_PREFIX = "recentFile-";
	
	public static final String CALL_VALUE_COLOR_PREFIX = "CallValueColor_";
	public static final String REFALT_VALUE_COLOR_PREFIX = "RefAltColor_";

	public static final String MAF_VALUE_COLOR_PREFIX = "MafColor_";
	
	private static final String PROP_MAX_HEAP_SIZE = "maxHeapSize";

	private static final String FILENAME_SNPVIEWER_PROPERTIES = ".snpviewer_properties";

	/**
	 * Stays null until initialise runs, so getInstance returns null before that.
	 */
	private static SnpViewerProperties SINGLETON;
	
	public static final String KEY_HOME = "homeDir";
	public static final String KEY_USER = "userDir";
	public static final String KEY_APP = "appDir";

	private static final int DEFAULT_MAX_HEAP_SIZE = 1500;
	
	/**
	 * Maps homeDir to the user.home system property, userDir to user.dir, and appDir to the
	 * caller's folder, which may be null.
	 */
	public static Map<String,File> getHomeUserApp(File appFolderDir) {
		Map<String,File> map = new HashMap<>();
		map.put(KEY_HOME, new File(System.getProperty("user.home")));
		map.put(KEY_USER, new File(System.getProperty("user.dir")));
		map.put(KEY_APP, appFolderDir);
		return map;
	}
	
	/**
	 * Search order is home, then working dir, then app dir, and the first existing file wins. With
	 * none found, the home-dir path is used even though it does not exist yet. A repeat call is
	 * allowed only if it resolves to the same file as the stored instance path; otherwise it
	 * throws.
	 */
	public static Map<String,File> initialise(File appDir) {

		File propertiesFile = null;

		Map<String,File> dirmap = getHomeUserApp(appDir);
		File homeDir = dirmap.get(KEY_HOME);

		for (String key : new String[] { KEY_HOME, KEY_USER, KEY_APP }) {
			File dir = dirmap.get(key);
			if (dir != null) {
				File pf = new File(dir, FILENAME_SNPVIEWER_PROPERTIES);
				if (pf.exists()) {
					propertiesFile = pf;
					break;
				}
			}
		}
		if (propertiesFile == null) {
			propertiesFile = new File(homeDir, FILENAME_SNPVIEWER_PROPERTIES);
		}
		System.out.println( "SnpViewerProperties: found " + propertiesFile.getPath());

		if (SINGLETON == null) {
			SINGLETON = new SnpViewerProperties(propertiesFile);
		}
		else if (! propertiesFile.equals(SINGLETON.propertiesFile)) {
			throw new IllegalStateException("different files: current=" + SINGLETON.propertiesFile.getPath() + "\n\targ=" + propertiesFile.getPath());
		}
		return dirmap;
	}

	/*
	 * This can be called BEFORE initialise
	 */
	public static Integer readMaxHeapSize(File[] dirs) {
		
		// Each directory is tried in turn, and the first file that yields a positive integer ends
		// the search.
		Integer result = DEFAULT_MAX_HEAP_SIZE;

		for (File dir : dirs) {
			if (dir != null) {
				File pf = new File(dir, FILENAME_SNPVIEWER_PROPERTIES);
				if (pf.isFile()) {
					Properties props = new Properties();
					try {
						System.out.println("[Reading " + pf.getPath() + "]");
						props.load(new FileReader(pf));
						
						// A file without the key gets the default string, which parses to 1500 and
						// ends the search there. An empty value instead falls through to the next
						// directory.
						String maxHeapSize = props.getProperty(PROP_MAX_HEAP_SIZE, Integer.toString(DEFAULT_MAX_HEAP_SIZE));
						if (!maxHeapSize.isEmpty()) {
							// Separate try-catch for Integer.parseInt()
							int hmax = -1;
							try {
								hmax = Integer.parseInt(maxHeapSize);
							}
							catch (NumberFormatException ignore) {
							}
							
							// Zero, negative or non-numeric values are reported and the search
							// moves on, e.g. "-5" or "abc" leaves the result at the default unless
							// a later file has a valid value.
							if (hmax > 0) {
								result = hmax;
								break; // success !
							}
							System.err.println("%invalid " + PROP_MAX_HEAP_SIZE + "='" + maxHeapSize + "'");
						}
					} catch (IOException e) {
						System.err.println("%no " + PROP_MAX_HEAP_SIZE + " in " + pf.getPath());
						System.err.println("%\terr=" + e.getMessage());
					}
				}
				else {
					System.err.println( "%No file: " + pf.getPath());
				}
			}
		}
		return result;
	}

	public static SnpViewerProperties getInstance() {
		return SINGLETON;
	}

	private final Properties properties;
	private final File propertiesFile;
	
	private static final String 
		SORT_ORDER_PREFIX = "METADATA_SORT_";
	
	
	public static final String GRADIENT_COLOR_PREFIX = "GRADIENT_COLOR_";

	
	private SnpViewerProperties(File readFromFile) {
		properties = new Properties();
		
		if (readFromFile.isDirectory()) {
			throw new IllegalArgumentException("propertiesFile cannot be a directory");
		}
		// Values are read from the file that was found, but every later store writes to a file of
		// the same name in the home directory.
		propertiesFile = new File(System.getProperty("user.home"), readFromFile.getName());

		// A path that does not exist yet leaves the properties empty. A read failure is only
		// logged, so the instance still starts empty.
		if (readFromFile.isFile()) {
			try {
				System.out.println("[SnpViewerProperties: " + readFromFile.getPath() + "]");
				properties.load(new FileReader(readFromFile));
			} catch (IOException e) {
				System.err.println("Failed to load propertiesFile: " + propertiesFile.getPath());
			}
		}
	}

	public void saveCallValueColourMap(ColoringScheme cvcm, Consumer<IOException> report) {
		// The scheme writes its own entries into the shared properties, and then the full set is
		// stored, not just those entries.
		cvcm.saveColoringScheme( properties);
		try {
			properties.store(new FileWriter(propertiesFile), "saveCallValueColourMap");
		}
		catch (IOException e) {
			if (report == null) {
				e.printStackTrace();
			}
			else {
				report.accept(e);
			}
		}
	}

	private  Set<String> getSortOrderKeys() {
		Set<String> keys = properties.keySet().stream().map(obj -> obj.toString())
				.filter(s -> s.startsWith(SORT_ORDER_PREFIX)).collect(Collectors.toSet());
		return keys;
	}

	/**
	 * Each METADATA_SORT_<name> key maps <name> to the value parsed by SortOrder.valueOf. Empty
	 * values are skipped, and unparsable ones are logged and left out.
	 */
	public Map<String,SortOrder> getMetaDataSortOrderMap() {
		Map<String,SortOrder> result = new HashMap<>();

		Set<String> keys = getSortOrderKeys();
		for (String key : keys) {
			String value = properties.getProperty(key);
			if (!Check.isEmpty(value)) {
				String rawName = key.substring(SORT_ORDER_PREFIX.length());
				try {
					SortOrder so;
					so = SortOrder.valueOf(value);
					result.put(new String(rawName), so);
				} catch (IllegalArgumentException e) {
					System.err.println("Invalid SortOrder: '" + rawName + "'");
				}

			}
		}
		return result;
	}
	
	/**
	 * Returns the default when the key is absent or empty, and also when parsing fails after
	 * reporting the error through onError or stderr.
	 */
	private int getInt(String key, int defalt, BiConsumer<String,Throwable> onError) {
		int result = defalt;
		
		String s = properties.getProperty(key);
		if (! Check.isEmpty(s)) {
			try {
				result = Integer.parseInt(s);
			}
			catch (NumberFormatException e) {
				String msg = String.format("Invalid value '%s' for '%s'", s, key);
				if (onError != null) {
					onError.accept(msg, e);
				}
				else {
					System.err.println(msg);
				}
			}
		}
		
		return result;
	}
	
	private String getString(String key, String defalt) {
		String result = properties.getProperty(key,defalt);
		return result;
	}

	private static final int MAX_HISTORY = 10;
	/**
	 * Keeps a most-recent-first list of at most MAX_HISTORY paths. If the file is already first
	 * (pos 0), nothing is rewritten or saved. Example: [a,b,c] plus c gives pos 2, so c is removed
	 * and reinserted at the front, giving [c,a,b].
	 */
	public List<String> addOpenedFile(File f, BiConsumer<String,Throwable> onError) {
		List<String> paths = getOpenedFiles(onError);
		
		String fpath = f.getPath();
		int pos = paths.indexOf(fpath);
		if (pos != 0) {
			if (pos > 0) {
				paths.remove(pos);
			}
			paths.add(0, fpath);
			
			if (paths.size() > MAX_HISTORY) {
				// Trims the oldest entries. Keys above the new count may stay in the properties,
				// but getOpenedFiles reads only up to the count.
				paths = paths.subList(0, MAX_HISTORY);
			}
			
			int new_nFiles = paths.size();
			properties.setProperty(RECENT_FILES_COUNT, Integer.toString(new_nFiles));
			if (DEBUG) {
				System.out.println("addOpenedFile: " + RECENT_FILES_COUNT + "=" +  new_nFiles);
			}
			// Keys are 1-based, recentFile-1 being the newest, which matches the loop in
			// getOpenedFiles.
			for (int i = 1 ; i <= new_nFiles ; ++i) {
				String key = RECENT_FILE_PREFIX + i;
				
				String value = paths.get(i-1);
				
				properties.setProperty(key, value);
				if (DEBUG) {
					System.out.println("\t" + key + "=" + value);
				}
			}
			try {
				properties.store(new FileWriter(propertiesFile), "recentFiles changed");
				System.out.println("Saved recentFiles to " + propertiesFile.getPath());
			}
			catch (IOException e) {
				if (onError == null) {
					e.printStackTrace();
				}
				else {
					onError.accept("Unable to save recentFiles to " + propertiesFile.getPath(), e);
				}
			}
		}
		return paths;
	}
	
	public List<String> getOpenedFiles(BiConsumer<String,Throwable> onError) {
		List<String> paths = new ArrayList<>();
		// A missing count means no history. An unparsable count is reported and treated as 0.
		int nFiles = getInt(RECENT_FILES_COUNT, 0, onError);
		if (DEBUG) {
			System.out.println("getOpenedFiles: " + RECENT_FILES_COUNT + "=" + nFiles);
		}
		for (int i = 1 ; i <= nFiles ; ++i) {
			String key = RECENT_FILE_PREFIX + i;
			String p = getString(key,null);
			// Empty or missing numbered entries are skipped, so the list can be shorter than the
			// stored count.
			if (! Check.isEmpty(p)) {
				if (DEBUG) {
					System.out.println("\t" + key + "=" + p);
				}
				paths.add(p);
			}		}
		return paths;
	}


	public int getHistBins(String name, BiConsumer<String,Throwable> error) {
		// Key is histogramBin_<name>, and the default is 20 when the value is absent, empty or
		// invalid.
		return getInt(HISTOGRAM_BIN + "_" + name, 20, error);
	}

	public void setHistBins(String name, int nBinsPow) {
		properties.setProperty(HISTOGRAM_BIN + "_" + name, Integer.toString(nBinsPow));
		try {
			// Write failures are discarded, so the new value lives only in memory until a later
			// store succeeds.
			properties.store(new FileWriter(propertiesFile), "saveHistogramBinPow");
		} catch (IOException e) {
			//ignore
		}
	}
	
	/**
	 * A stored "min:max" value from setRange is widened to cover the data's own bounds. Example:
	 * stored 0.2:0.8 with data 0.1..0.9 gives 0.1..0.9. A value without exactly one colon, or one
	 * that does not parse, falls back to the rules below.
	 */
	public Range<Float> getRange(MetaData  mmd) {
		String key = "statisticRange_" + mmd.getMetaDataName().getDisplayedName();
		String value = properties.getProperty(key);
		if (value != null) {
			String[] split = value.split(":");
			if (split.length == 2) {
				try {
					// try parsing to float()
					float min = Float.parseFloat(split[0]);
					float max = Float.parseFloat(split[1]);
					min = mmd.getMinimum() == null || min < mmd.getMinimum() ? min : mmd.getMinimum();
					max = mmd.getMaximum() == null || max > mmd.getMaximum() ? max : mmd.getMaximum();
					return new Range<Float>(min, max);
				} catch (NumberFormatException e) {
					// do nothing
				}
			}
		}
		// Without a stored range, both data bounds are required, otherwise the result is null.
		if (mmd.getMinimum() == null || mmd.getMaximum() == null) {
			return null;
		}
		float min = mmd.getMinimum();
		float max = mmd.getMaximum();
		// Data lying entirely within 0..1 is shown on the full 0..1 scale, e.g. 0.2..0.7 becomes
		// 0..1.
		if (min >= 0 && min <= 1 && max >= 0 && max <= 1) // appears to be
															// [0,1]
		{
			return new Range<Float>(0f, 1f);
		}
		// Checked only after the 0..1 case, so e.g. -0.3..0.5 becomes -1..1. Anything else uses
		// the data bounds as they are.
		if (min >= -1 && min <= 1 && max <= 1) // appears to be [-1,1]
		{
			return new Range<Float>(-1f, 1f);
		}
		return new Range<Float>(min, max);
	}

	public void setRange(MetaData mmd, float lower, float upper) {
		// Uses the same key form as getRange, so the stored value is read back there.
		String key = "statisticRange_" + mmd.getMetaDataName().getDisplayedName();
		properties.setProperty(key, Float.toString(lower) + ":" +
				Float.toString(upper));
		// The key doubles as the header comment that Properties.store writes into the file.
		save(key);
	}
	
	private void save(String comments) {
		try {
			properties.store(new FileWriter(propertiesFile), comments);
		} catch (IOException e) {
			//ignore
		}
	}
	
	public String getMissingFieldName(){
		return properties.getProperty(MISSING_FIELD_NAME);
	}

	public String getMinorAlleleFieldName() {
		String property = properties.getProperty(MINOR_ALLELE_FIELD_NAME);
		return property;
	}

	public void setMissingFieldName(String value) {
		properties.setProperty(MISSING_FIELD_NAME, value);
		try {
			properties.store(new FileWriter(propertiesFile), "missingFieldName");
		} catch (IOException e) {
			//ignore
		}
	}

	public void setMinorAlleleFieldname(String value) {
		properties.setProperty(MINOR_ALLELE_FIELD_NAME, value);
		try {
			properties.store(new FileWriter(propertiesFile), "minorAlleleFieldName");
		} catch (IOException e) {
			//ignore
		}
	}

	public void setCategoricalOverride(String name, boolean isCategoricalOverride) {
		String variable = CATEGORICAL_OVERRIDE + name;
		properties.setProperty(variable, Boolean.toString(isCategoricalOverride));
		try {
			properties.store(new FileWriter(propertiesFile), variable);
		} catch (IOException e) {
			//ignore
		}
	}
	
	public boolean isCategoricalOverride(String name ) {
		String variable = CATEGORICAL_OVERRIDE + name;
		// A missing or non-"true" value counts as false.
		return Boolean.parseBoolean(properties.getProperty(variable));
	}
	
	public Set<String> getMetaDataSelections() {
		String property = properties.getProperty(META_DATA_SELECTIONS);
		// Comma-separated. An empty stored string splits into one empty element, and the returned
		// set is a new, modifiable copy.
		Set<String> collection = property != null ? (Arrays.asList(property.split(","))).stream().map(e -> new String(e))
				.collect(Collectors.toSet()) : new HashSet<String>();
		return collection;
	}

	public void addMetaDataSelection(String selection) {
		Set<String> metaDataSelections = getMetaDataSelections();
		metaDataSelections.add(selection);
		// Set iteration order is not fixed, so the stored order of selections can change between
		// saves.
		String str = String.join(",", metaDataSelections);
		properties.setProperty(META_DATA_SELECTIONS, str);
		try {
			properties.store(new FileWriter(propertiesFile), META_DATA_SELECTIONS);
		} catch (IOException e) {
			//ignore
		}
	}
	
	public void removeMetaDataSelection(String selection) {
		Set<String> metaDataSelections = getMetaDataSelections();
		metaDataSelections.remove(selection);
		String str = String.join(",", metaDataSelections);
		properties.setProperty(META_DATA_SELECTIONS, str);
		try {
			properties.store(new FileWriter(propertiesFile), META_DATA_SELECTIONS);
		} catch (IOException e) {
			//ignore
		}
	}

	public void removeBrapiUrl(String baseURL) {
		List<String> urls = getBrapiUrls();
		// Only the first matching entry is removed. Removing the last one stores an empty string,
		// which getBrapiUrls reads as no URLs.
		urls.remove(baseURL);
		properties.setProperty(BRAPI_URLS, String.join(BRAPI_DELIM, urls));
		try {
			properties.store(new FileWriter(propertiesFile), BRAPI_URLS);
		} catch (IOException e) {
			//ignore
		}
	}

	public List<String> getBrapiUrls() {
		String property = properties.getProperty(BRAPI_URLS);
		// Removing the last URL stores an empty value, which means no URLs, not one empty URL.
		if (property != null && ! property.isEmpty()) {
			// the delimiter is a regex metacharacter, so match it literally
			return new ArrayList<String>(Arrays.asList(property.split(Pattern.quote(BRAPI_DELIM))));
		}
		return new ArrayList<String>();
	}

	/**
	 * A new URL goes to the front, and an existing one keeps its place, but the list is stored
	 * again either way.
	 */
	public void addBrapiUrl(String url) {
		List<String> urls = getBrapiUrls();
		if (!urls.contains(url)) {
			urls.add(0, url);
		}
		properties.setProperty(BRAPI_URLS, String.join(BRAPI_DELIM, urls));
		try {
			properties.store(new FileWriter(propertiesFile), BRAPI_URLS);
		} catch (IOException e) {
			//ignore
		}
	}

	/**
	 * Moves the URL to the front, or inserts it there, so the most recently used base URL comes
	 * first.
	 */
	public void setLastBrapiUrl(String baseURL) {
		List<String> urls = getBrapiUrls();
		if (urls.contains(baseURL)) {
			urls.remove(baseURL);
		}
		urls.add(0, baseURL);
		// remove any empty Strings
		urls = urls.stream().filter(e -> !e.trim().isEmpty()).collect(Collectors.toList());
		properties.setProperty(BRAPI_URLS, String.join(BRAPI_DELIM, urls));
		try {
			properties.store(new FileWriter(propertiesFile), BRAPI_URLS);
		} catch (IOException e) {
			//ignore
		}
	}

	/**
	 * Returns the live object, so changes made through it are saved only by a later store from one
	 * of the setters.
	 */
	public Properties getProperties() {
		return properties;
	}
	
	public void saveProperty(String key, String value) {
		properties.setProperty(key, value);
		try {
			// The value itself is written as the file's header comment.
			properties.store(new FileWriter(propertiesFile), value);
		} catch (IOException e) {
			//ignore
		}
	}
}
