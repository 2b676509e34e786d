/*
 * Keeps the viewer's user settings in one process-wide Properties instance backed by a file named
 * .snpviewer_properties. initialise must run first: it looks for that file in the home, working
 * and application directories, loads the first one it finds, and creates the singleton that
 * getInstance returns. Getters parse the stored text back into colours, ranges, sort orders,
 * recent-file lists and similar values, falling back to defaults when a value is absent or
 * malformed. Saving methods update the in-memory properties and then rewrite the whole file,
 * always in the user's home directory.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.coloring.CallValueColourMap;
import com.evlarix.kdxplore.dartviewer.coloring.ColourGradient;
import com.evlarix.kdxplore.dartviewer.coloring.MafColors;
import com.evlarix.kdxplore.dartviewer.coloring.RefAndAltColors;
import com.evlarix.kdxplore.dartviewer.markerfile.CalculatedSampleMetaDataNameProvider;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MinorAllele;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.RefAndAlt;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.util.Check;

import java.awt.Color;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SnpViewerProperties {
	
	private static final String GENOTYPIC_MAP_IMAGE_FILENAME = "genotypicMapImageFilename";

	private static final String REF_ALT_COLOR = "REFALTCOLOR";

	private static final String META_DATA_SELECTIONS = "metaDataSelections";

	private static final String CATEGORICAL_OVERRIDE = "categoricalOverride_";

	private static final String MAF_MISSING_VALUE = "mafMissingValue";

	private static final String COLOR_MODE = "colorMode";

	private static final String MINOR_ALLELE_FIELD_NAME = "minorAlleleFieldName";

	private static final String MISSING_FIELD_NAME = "missingFieldName";

	private static final String ALT_FIELD_NAME = "altFieldName";

	private static final String REF_FIELD_NAME = "refFieldName";

	private static final String GRADIENT_COLOR = "gradientColor";

	private static final String  HISTOGRAM_BIN = "histogramBin";

	/**
	 * True only when the JVM system property SnpViewerProperties.DEBUG is "true"; it turns on
	 * trace output for the recent-file keys.
	 */
	private static final boolean DEBUG = Boolean.getBoolean("SnpViewerProperties.DEBUG");
	
	/**
	 * The recent-file list is stored as a count under n-recentFiles plus one key per entry, from
	 * recentFile-1 (the newest) up to recentFile-n.
	 */
	private static final String RECENT_FILES_COUNT = "n-recentFiles";
	private static final String RECENT_FILE_PREFIX = "recentFile-";
	
	/**
	 * Each call value's colour is saved under this prefix followed by the call value, written as
	 * hexadecimal ARGB.
	 */
	private static final String CALL_VALUE_COLOR_PREFIX = "CallValueColor_" ;
	
	private static final String PROP_MAX_HEAP_SIZE = "maxHeapSize";

	private static final String FILENAME_SNPVIEWER_PROPERTIES = ".snpviewer_properties";	
	/**
	 * Created once by initialise and null until then.
	 */
	private static SnpViewerProperties SINGLETON;
	
	public static final String KEY_HOME = "homeDir";
	public static final String KEY_USER = "userDir";
	public static final String KEY_APP = "appDir";
	
	/**
	 * The heap size readMaxHeapSize returns when no directory supplies a positive value.
	 */
	private static final int DEFAULT_MAX_HEAP_SIZE = 1500;
	
	/**
	 * Maps KEY_HOME and KEY_USER to the user.home and user.dir system properties, and KEY_APP to
	 * the given folder, which may be null.
	 */
	public static Map<String,File> getHomeUserApp(File appFolderDir) {
		Map<String,File> map = new HashMap<String,File>();
		
		File homedir = new File(System.getProperty("user.home"));
		map.put(KEY_HOME, homedir);
		
		map.put(KEY_USER, new File(System.getProperty("user.dir")));
		
		map.put(KEY_APP, appFolderDir);
		
		return map;
	}
	
	/**
	 * Checks the home directory, then the working directory, then the application directory for
	 * .snpviewer_properties and uses the first file that exists. If none exists, it uses a new
	 * file in the home directory. The singleton is built only on the first call; a later call that
	 * resolves to a different file than the singleton's throws IllegalStateException. Returns the
	 * directory map.
	 */
	public static Map<String,File> initialise(File appDir) {
		File propertiesFile = null;
		Map<String, File> dirmap = getHomeUserApp(appDir);
		File homeDir = dirmap.get(KEY_HOME);
		
		for (String key : new String[] { KEY_HOME, KEY_USER, KEY_APP }) {
			File dir = dirmap.get(key);
			if (dir!=null) {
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
		
		System.out.println("SnpViewerProperties: found " + propertiesFile.getPath());
		
		if (SINGLETON == null) {
			SINGLETON = new SnpViewerProperties(propertiesFile);
		}
		else if (!propertiesFile.equals(SINGLETON.propertiesFile)) {
			throw new IllegalStateException("different files: current=" + SINGLETON.propertiesFile.getPath() 
				+    "\n\targ=" + propertiesFile.getPath());
		}
		
		return dirmap;
	}
	
	/**
	 * Scans the directories in order and returns the first positive maxHeapSize it finds. A
	 * readable file that lacks the key yields the default and ends the scan, because getProperty
	 * substitutes DEFAULT_MAX_HEAP_SIZE. An empty value is passed over silently, while a
	 * non-numeric, zero or negative value is reported; both move on to the next directory.
	 * Example: a holds maxHeapSize=abc and b holds maxHeapSize=2048, giving 2048.
	 */
	public static Integer readMaxHeapSize(File[] dirs) {
		Integer result = DEFAULT_MAX_HEAP_SIZE;
		for (File dir : dirs) {
			if (dir!=null) {
				File pf = new File(dir, FILENAME_SNPVIEWER_PROPERTIES);
				if (!pf.isFile()) {
					System.err.println("%No file: " + pf.getPath());
				}
				else {
					Properties props = new Properties();
					try {
						System.out.println("[Reading " + pf.getPath() + "]");
						props.load(new FileReader(pf));
						String maxHeapSize = props.getProperty(PROP_MAX_HEAP_SIZE, Integer.toString(DEFAULT_MAX_HEAP_SIZE));
						if (! maxHeapSize.isEmpty()) {
							// -1 marks a value that failed to parse, so the positive test rejects
							// it along with zero and negative numbers.
							int hmax = -1;
							try {
								hmax = Integer.parseInt(maxHeapSize);
							} catch (NumberFormatException e) {
								// ignore
							}
							if (hmax > 0) {
								result = hmax;
								break;
							}
							System.err.println("%invalid " + PROP_MAX_HEAP_SIZE + "='" + maxHeapSize + "'");
						}
					}
					catch (IOException e) {
						System.err.println("%no " + PROP_MAX_HEAP_SIZE + " in " + pf.getPath());
						System.err.println("%\terr=" + e.getMessage());
					}
				}
			}
		}
		
		return result;
	}

	public static SnpViewerProperties getInstance() {
		return SINGLETON;
	}
	
	private final Properties properties = new Properties();
	private final File propertiesFile;
	
	/**
	 * Loads from readFromFile if it exists and otherwise leaves the properties empty. Every later
	 * save, however, goes to a file of the same name in the user's home directory. A directory
	 * argument is rejected with IllegalArgumentException.
	 */
	private SnpViewerProperties(File readFromFile) {
		if (readFromFile.isDirectory()) {
			throw new IllegalArgumentException("propertiesFile cannot be a directory");
		}
		
		propertiesFile = new File(System.getProperty("user.home"), readFromFile.getName());
		
		if (readFromFile.isFile()) {
			try {
				System.out.println("[SnpViewerProperties: " + readFromFile.getPath() + "]");
				properties.load(new FileReader(readFromFile));
			} 
			catch (IOException e) {
				System.err.println("Failed to load propertiesFile: " + propertiesFile.getPath());
			}
		}
	}
	
	/**
	 * Writes one entry per call value in the map's defaults. The old entry is removed first, so a
	 * null colour leaves no saved value. A colour is stored as Integer.toHexString of its ARGB,
	 * e.g. opaque red 0xffff0000 becomes "ffff0000". A write failure goes to report, or is printed
	 * when report is null.
	 */
	public void saveCallValueColourMap(CallValueColourMap cvcm, Consumer<IOException> report) {
		cvcm.getDefaultMap().entrySet().forEach( e -> {
			String key = CALL_VALUE_COLOR_PREFIX + e.getKey();
			properties.remove(key);
			Color c = e.getValue();
			if (c!=null) {
				properties.setProperty(key, Integer.toHexString(c.getRGB()));
			}
		});
		try {
			properties.store(new FileWriter(propertiesFile), "saveCallValueColourMap");
		} 
		catch (IOException e) {
			if (report==null) {
				e.printStackTrace();
			}
			else {
				report.accept(e);
			}
		}
	}
	
	/**
	 * Builds a colour map with the same keys as callValues, replacing each default colour with the
	 * saved one when its entry parses as hexadecimal. Missing, empty or unparsable entries keep
	 * the default.
	 */
	public CallValueColourMap getCallValueColourMap(Map<String,Color> callValues) {
			
		Map<String,Color> map = callValues.entrySet().stream()
		.collect(Collectors.toMap(
				p -> p.getKey(), 
				p -> {
					String key = CALL_VALUE_COLOR_PREFIX + p.getKey().toString();
					String hex = properties.getProperty(key);
					if (! Check.isEmpty(hex)) {
						try {
							// Parsed as a long because an eight-digit value such as "ffff0000"
							// exceeds Integer.MAX_VALUE; the cast keeps the low 32 bits, giving
							// 0xffff0000 back.
							int a_rgb =(int) Long.parseLong(hex, 16);
							// A set bit above the low 24 means the text carried an alpha byte,
							// which is kept. A six-digit value gives an opaque colour.
							boolean hasAlpha = (0 != (a_rgb & ~0xffffff));
							Color c = new Color(a_rgb, hasAlpha);
							return c;
						}
						catch (NumberFormatException e) {
							// ignore
						}
					}
					return p.getValue();
				}));	
		return new CallValueColourMap(map);
	}

	private static final String SORT_ORDER_PREFIX = "METADATA_SORT_";
	
	private Set<String> getSortOrderKeys() {
		Set<String> keys = properties.keySet().stream()
			.map(obj -> obj.toString())
			.filter(s -> s.startsWith(SORT_ORDER_PREFIX))
			.collect(Collectors.toSet());

		return keys;
	}
	/**
	 * Returns the saved sort order for each metadata name, read from keys METADATA_SORT_<name>
	 * whose values are SortOrder constant names. For example, METADATA_SORT_Depth=DESC maps Depth
	 * to DESC. Empty values are skipped; unknown names are reported and skipped.
	 */
	public Map<String,SortOrder> getMetaDataSortOrderMap()  {
		Map<String, SortOrder> result = new HashMap<>();
		
		Set<String> keys = getSortOrderKeys();
		
		for (String key : keys) {
			String value = properties.getProperty(key);
			if (! Check.isEmpty(value)) {
				String rawKey = key.substring(SORT_ORDER_PREFIX.length());
				try {
					SortOrder so = SortOrder.valueOf(value);
					result.put(new String(rawKey), so);
				}
				catch (IllegalArgumentException e) {
					System.err.println("Invalid SortOrder: '" + rawKey + "'");
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns defalt when the key is absent or empty, or when its value is not an integer. In that
	 * last case the message goes to onError, or to standard error when onError is null.
	 */
	private int getInt(String key, int defalt, BiConsumer<String,Throwable> onError) {
		int result = defalt;
		String s = properties.getProperty(key);
		if (! Check.isEmpty(s)) {
			try {
				result = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				String msg = String.format("Invalid value '%s' for '%s'", s, key);
				if (onError!=null) {
					onError.accept(msg, e);
				}
				else {
					System.err.println(msg);
				}
			}
		}
		return result;
	};
	
	private String getString(String key, String defalt) {
		String result = properties.getProperty(key, defalt);
		return result;
	}

	/**
	 * Moves f's path to the front of the recent-file list, keeps at most ten entries, rewrites the
	 * count and numbered keys, and saves the file. If the path is already first, nothing is
	 * written. Example: with [a, b, c], opening c gives [c, a, b] and opening d gives [d, a, b,
	 * c].
	 */
	public List<String> addOpenedFile(File f, BiConsumer<String,Throwable> onError) {
		List<String> paths = getOpenedFiles(onError);
		
		String fpath = f.getPath();
		int pos = paths.indexOf(fpath);
		// pos is -1 for a new path and positive for a path already further down the list.
		if (pos!=0) {
			if (pos > 0) {
				paths.remove(pos);
			}
			paths.add(0, fpath);
			
			// Keeps the ten newest paths; the count written below limits what getOpenedFiles reads
			// back.
			if (paths.size() > 10) {
				paths = paths.subList(0, 10);
			}
			
			int new_nFiles = paths.size();
			
			properties.setProperty(RECENT_FILES_COUNT, Integer.toString(new_nFiles));
			if (DEBUG) {
				System.out.println("addOpenedFile: " + RECENT_FILES_COUNT + "=" + new_nFiles);
			}
			
			// Keys are numbered from 1, so recentFile-1 holds paths.get(0), the newest entry.
			for (int i = 1; i <= new_nFiles; ++i) {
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
	
	/**
	 * Reads n-recentFiles (0 when absent or invalid), then recentFile-1 to recentFile-n. Missing
	 * or empty entries are skipped, so the list can be shorter than the stored count.
	 */
	public List<String> getOpenedFiles(BiConsumer<String,Throwable> onError) {
		List<String> paths = new ArrayList<>();
		
		int nFiles = getInt(RECENT_FILES_COUNT, 0, onError);
		if (DEBUG) {
			System.out.println("getOpenedFiles: "  + RECENT_FILES_COUNT + "=" + nFiles);
		}
		
		for (int i = 1; i <= nFiles; ++i) {
			String key = RECENT_FILE_PREFIX + i;
			String p = getString(key, null);
			
			if (! Check.isEmpty(p)) {
				if (DEBUG) {
					System.out.println("\t" + key + "=" + p);
				}
				paths.add(p);
			}
		}
		
		return paths;
	}
	
	/**
	 * Reads histogramBin_<key>, defaulting to 20 when the key is unset or invalid.
	 */
	public int getHistBins(String key, BiConsumer<String, Throwable> error) {
		return this.getInt(HISTOGRAM_BIN + "_" + key, 20, error);
	}

	/**
	 * Stores the value under histogramBin_<key> and saves the file; a write failure is ignored.
	 */
	public void setHistBins(String key, int nBinsPow) {
		this.properties.setProperty(HISTOGRAM_BIN + "_" + key, Integer.toString(nBinsPow)); 
		try {
			properties.store(new FileWriter(propertiesFile), "saveHistogramBinPow");;
		} catch (IOException e1) {
		}
	}

	/**
	 * Returns a saved "min:max" value widened to the metadata's own extent. Failing that, it
	 * returns a default derived from that extent. It returns null when there is no valid saved
	 * value and the metadata lacks a minimum or maximum.
	 */
	public Range<Float> getRange(MetaData mmd) {
		String key = "statisticRange_" + mmd.getMetaDataName().getDisplayedName();
		String value = this.properties.getProperty(key);
		if (value != null) {
			String split[] = value.split(":");
			// A value that is not two numbers separated by ':' falls through to the defaults
			// below.
			if (split.length == 2) {
				try {
					float min = Float.parseFloat(split[0]);
					float max = Float.parseFloat(split[1]);

					// Widen the saved range so that it covers the metadata's current range
					min = (mmd.getMinimum() == null || min < mmd.getMinimum()) ? min : mmd.getMinimum();
					max = (mmd.getMaximum() == null || max > mmd.getMaximum()) ? max : mmd.getMaximum();
					// Example: saved "0.2:0.8" with a metadata extent of 0.1 to 0.9 gives 0.1 to
					// 0.9. A null metadata bound keeps the saved value.
					return new Range<Float>(min, max);
				} catch (NumberFormatException ignore) {
				}
			}
		}

		// Example: an extent of 0.2 to 0.7 gives 0 to 1, -0.3 to 0.5 gives -1 to 1, and 5 to 40
		// stays 5 to 40.
		if (mmd.getMinimum() != null && mmd.getMaximum() != null) {
			float min = mmd.getMinimum();
			float max = mmd.getMaximum();

			// Sensible defaults for what are likely ranges of values
			if (min >= 0 && min <= 1 && max >= 0 && max <= 1)
				return new Range<Float>(0.0f, 1.0f);
			else if (min >= -1 && min <= 1 && max <= 1)
				return new Range<Float>(-1.0f, 1.0f);

			return new Range<Float>(min, max);
		}
		return null;
	}

	/**
	 * Saves the pair as "lower:upper" under the same key getRange reads, then writes the file.
	 */
	public void setRange(MetaData mmd, float lower, float upper) {
		String key = "statisticRange_" + mmd.getMetaDataName().getDisplayedName();
		
		this.properties.setProperty(key, Float.toString(lower) + ":" + Float.toString(upper));
		this.save(key);
	}
	

	/**
	 * Reads three comma-separated decimal integers for the minimum, middle and maximum colours.
	 * Color(int) drops alpha, so the colours come back opaque. Returns null when the value is
	 * unset, has other than three fields, or fails to parse; a parse failure is logged as a
	 * warning.
	 */
	public ColourGradient getGradientColor() {
		String gradColor = this.properties.getProperty(GRADIENT_COLOR);
		if (gradColor != null) {
			String[] split = gradColor.split(",");
			if (split.length == 3) {
				try {
					int minimum = Integer.parseInt(split[0]);
					int middle  = Integer.parseInt(split[1]);
					int maximum = Integer.parseInt(split[2]);
					return new ColourGradient(new Color(minimum), new Color(middle), new Color(maximum));
				} catch (NumberFormatException ex) {
					Logger.getLogger(SnpViewerProperties.class.getName()).log(Level.WARNING, "Failed to parse gradient color: " + gradColor);
				}
			}
		}
		return null;
	}
	
	/**
	 * Stores getRGB of the MINIMUM, MEAN and MAXIMUM entries as comma-separated decimals, which
	 * getGradientColor reads back in that order. Opaque colours give negative numbers, e.g. -65536
	 * for red.
	 */
	public void saveGradientColor(ColourGradient gradientColor) {
		String label = GRADIENT_COLOR;
		this.properties.setProperty(label, String.join(",", Arrays.asList(((Color) gradientColor.asMap().get(ColourGradient.Values.MINIMUM.name)).getRGB(), ((Color) gradientColor.asMap().get(ColourGradient.Values.MEAN.name)).getRGB(), ((Color) gradientColor.asMap().get(ColourGradient.Values.MAXIMUM.name)).getRGB())
				.stream().map( e -> "" + e ).collect(Collectors.toList())));
		this.save(label);
	}
	
	/**
	 * Rewrites the whole file with comments as its header; write failures are ignored.
	 */
	private void save(String comments) {
		try {
			this.properties.store(new FileWriter(this.propertiesFile), comments);
		} catch (IOException e) {
		}
	}

	public String getMissingFieldName() {
		return this.properties.getProperty(MISSING_FIELD_NAME);
	}
	public String getMinorAlleleFieldName() {
		String property = this.properties.getProperty(MINOR_ALLELE_FIELD_NAME);
		return property;
	}
	
	/**
	 * Stores the value and rewrites the file. Properties.setProperty throws NullPointerException
	 * for a null value.
	 */
	public void setMissingFieldName(String value) {
		this.properties.setProperty(MISSING_FIELD_NAME, value);
		try {
			this.properties.store(new FileWriter(this.propertiesFile), MISSING_FIELD_NAME); 
		} catch (IOException e) {
		}
	}
	public void setMinorAlleleFieldname(String value) {
		this.properties.setProperty(MINOR_ALLELE_FIELD_NAME, value);
		try {
			this.properties.store(new FileWriter(this.propertiesFile), MINOR_ALLELE_FIELD_NAME);; 
		} catch (IOException e) {
		}
	}

	/**
	 * Saves the flag as "true" or "false" under categoricalOverride_<key> and rewrites the file.
	 */
	public void setCategoricalOverride(String key, boolean isCategoricalOverride) {
		String variable = CATEGORICAL_OVERRIDE + key;
		this.properties.setProperty(variable,  Boolean.toString(isCategoricalOverride));
		try {
			this.properties.store(new FileWriter(this.propertiesFile), variable); 
		} catch (IOException e) {
		} 
	}
	
	/**
	 * An absent key parses as false.
	 */
	public boolean isCategoricalOverride(String key) {
		String variable = CATEGORICAL_OVERRIDE + key;
		return Boolean.parseBoolean(this.properties.getProperty(variable));
	}


	
	/**
	 * Looks up mafMissingValue followed by the class name of the marker file's recalculator, so
	 * each recalculator class keeps its own value. Falls back to the marker file's missing value.
	 */
	public String getMafMissingValue(MarkerFile markerFile) {
		String property = this.properties.getProperty(MAF_MISSING_VALUE + markerFile.getRecalculator().getClass().getName());
		return property != null ? property : markerFile.getMissingValue();
	}

	public void setMafMissingValue(CalculatedSampleMetaDataNameProvider markerFile, String mafMissingValue) {
		throw new RuntimeException("NYI");
	}

	/**
	 * Splits the comma-separated selections into a set; an absent key gives an empty set.
	 */
	public Set<String> getMetaDataSelections() {
		String property = this.properties.getProperty(META_DATA_SELECTIONS);
		return property != null ? Arrays.asList(property.split(",")).stream().map(e -> new String(e)).collect(Collectors.toSet()) : new HashSet<>();
	}
	
	/**
	 * Reads the set, adds the selection and rewrites the whole value. The stored order follows set
	 * iteration, not insertion.
	 */
	public void addMetaDataSelection(String selection) {
		Set<String> metaDataSelections = getMetaDataSelections();
		metaDataSelections.add(selection);
		String joined = String.join(",", metaDataSelections);
		this.properties.setProperty(META_DATA_SELECTIONS, joined);
		try {
			this.properties.store(new FileWriter(this.propertiesFile), META_DATA_SELECTIONS); 
		} catch (IOException e) {
		}
	}
	
	/**
	 * Same pattern as addMetaDataSelection, removing instead of adding.
	 */
	public void removeMetaDataSelection(String selection) {
		Set<String> metaDataSelections = getMetaDataSelections();
		metaDataSelections.remove(selection);
		String joined = String.join(",", metaDataSelections);
		this.properties.setProperty(META_DATA_SELECTIONS, joined);
		try {
			this.properties.store(new FileWriter(this.propertiesFile), META_DATA_SELECTIONS); 
		} catch (IOException e) {
		}
	}
	
	/**
	 * Stores six comma-separated fields: the ref label, the alt label, then the ref, alt, het and
	 * missing colours as decimal ARGB.
	 */
	public void setRefAndAltColors(RefAndAltColors newRefAndAltColors) {
		String joined = String.join(",", Arrays.asList(newRefAndAltColors.getRef(), newRefAndAltColors.getAlt(), "" + newRefAndAltColors.getRefColor().getRGB(), "" + newRefAndAltColors.getAltColor().getRGB(), "" + newRefAndAltColors.getHetColor().getRGB(), "" + newRefAndAltColors.getMissingColor().getRGB()));
		this.properties.setProperty(REF_ALT_COLOR,  joined); 
		try {
			this.properties.store(new FileWriter(this.propertiesFile), REF_ALT_COLOR); 
		} catch (IOException e) {
		}; 
	}
	
	/**
	 * Uses the saved value only when it has exactly six fields; any parsing exception falls
	 * through to the defaults. Defaults are green, blue, yellow and white, with labels taken from
	 * a RefAndAlt recalculator, or empty labels otherwise.
	 */
	public RefAndAltColors getRefAndAltColors(MarkerFile markerFile) {
		String  property = this.properties.getProperty(REF_ALT_COLOR);
		try {
			if (property != null) {
				String[] split = property.split(",");
				if (split.length == 6) {
					return new RefAndAltColors(split[0], split[1],  
							new Color(Integer.parseInt(split[2])),
							new Color(Integer.parseInt(split[3])),
							new Color(Integer.parseInt(split[4])),
							new Color(Integer.parseInt(split[5]))
							);
				}
			}
		} catch (Exception e) {
		}

		Recalculator<?> recalculator = markerFile.getRecalculator();
		if (recalculator instanceof RefAndAlt) { 
			RefAndAlt refAndAlt = (RefAndAlt) recalculator;
			return  new RefAndAltColors(refAndAlt.getRefAlleleLabel(), refAndAlt.getAltAlleleLabel(), 
					Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE);
		}
		
		return  new RefAndAltColors("", "", 
				Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE);
	}

	/**
	 * Reads the same REF_ALT_COLOR key as getRefAndAltColors, but takes only a five-field value,
	 * as written by setMafColors, so a saved six-field ref/alt value leads to the defaults here.
	 * The default label comes from a MinorAllele recalculator, and is empty otherwise.
	 */
	public MafColors getMafColors(MarkerFile markerFile) {
		String  property = this.properties.getProperty(REF_ALT_COLOR);
		try {
			if (property != null) {
				String[] split = property.split(",");
				if (split.length == 5) {
					return new MafColors(split[0],
							new Color(Integer.parseInt(split[1])),
							new Color(Integer.parseInt(split[2])),
							new Color(Integer.parseInt(split[3])),
							new Color(Integer.parseInt(split[4]))
							);
				}
			}
		} catch (Exception e) {
		}

		Recalculator<?> recalculator = markerFile.getRecalculator();
		if (recalculator instanceof MinorAllele) { 
			MinorAllele refAndAlt = (MinorAllele) recalculator;
			return  new MafColors(refAndAlt.getMinorAlleleDisplayName(), 
					Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE);
		}
		
		return  new MafColors("", 
				Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE);
	}
	
	/**
	 * Overwrites REF_ALT_COLOR with five fields: the MAF label, then the MAF, alt, het and missing
	 * colours as decimal ARGB. This replaces any saved ref/alt colours.
	 */
	public void setMafColors(MafColors mafColors) {
		String joined = String.join(",", Arrays.asList(mafColors.getMaf(),
				"" + mafColors.getMafColor().getRGB(), 
				"" + mafColors.getAltColor().getRGB(), 
				"" + mafColors.getHetColor().getRGB(), 
				"" + mafColors.getMissingColor().getRGB())); 
		this.properties.setProperty(REF_ALT_COLOR,  joined); 
		try {
			this.properties.store(new FileWriter(this.propertiesFile), REF_ALT_COLOR); 
		} catch (IOException e) {
		}; 
	}

}
