package com.evlarix.kdxplore.dartviewer.util;

import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.util.Pair;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class Util {

	
	/**
	 * Clamps x into [lower, upper]: restrictTo(15, 0, 10) is 10 and restrictTo(-3, 0, 10) is 0. If
	 * lower exceeds upper, lower is returned.
	 */
	public static int restrictTo(int x, int lower, int upper) {
		return Math.max(lower, Math.min(x, upper));
	}

	/**
	 * Extra elements of the longer list are dropped: zipping [a, b, c] with [1, 2] gives (a,1),
	 * (b,2).
	 */
	public static <A, B> List<Pair<A, B>> zipJava8(List<A> as, List<B> bs) {
		return 
				IntStream.range(0, Math.min(as.size(), bs.size())) // for all indexes (get length of shortest list)
				.mapToObj(i -> new Pair<>(as.get(i), bs.get(i))) // zip together same index elements
				.collect(Collectors.toList()); // add to a list
	}

	
	public static String appendFilename(MarkerData markerFile, String append) {
		String name = markerFile.getBasename();
		// Inserts before the last dot, so "run.1.csv" with "_x" becomes "run.1_x.csv"; without a
		// dot the text goes at the end.
		int pos = name.lastIndexOf('.');
		if (pos >= 0) {
			return name.substring(0, pos) + append + name.substring(pos);
		}
		return name + append;
	}

	/**
	 * Use a JFileChooser to save results data.
	 * 
	 * @param filename - the file name proposed in the directory of markerFile
	 * @return null if user cancels else File to use for saving results.
	 */
	public static File chooseOutfile(MarkerData markerFile, String filename, JFileChooser fileChooser, JComponent parent) {
		

		// The proposal sits in the marker file's directory, but the user may pick any other
		// location in the dialog.
		File outfile = new File(markerFile.getParentFile(), filename);
		
		fileChooser.setCurrentDirectory(markerFile.getParentFile());
		fileChooser.setSelectedFile(outfile);
		if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(parent)) {
			return null;
		}
		outfile = fileChooser.getSelectedFile();
		
		return outfile;
	}
	
    public static <T> T[] concatenate (T[] a, T[] b) {
        int aLen = a.length;
        int bLen = b.length;
        
        @SuppressWarnings("unchecked")
        T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        
        return c;
    }

    /** Returns an array of three integers, containing the RGB values of the color */
    public static int[] asRgb(Color c) {
        int[] rgb = new int[3];
        rgb[0] = c.getRed();
        rgb[1] = c.getGreen();
        rgb[2] = c.getBlue();
        return rgb;
    }
    
    /** Utility function to fill an image with a solid color. The image is modified in place */
    public static void fillImage(BufferedImage im, Color fill) {
        Graphics gg = im.getGraphics();
        gg.setColor(fill);
        gg.fillRect(0, 0, im.getWidth(), im.getHeight());
        gg.dispose();
    }

    /** Utility function to draw one image onto another with the given opacity */
    public static void addImage(BufferedImage from, BufferedImage to, float opaque, int x, int y) {
        Graphics2D g2d = to.createGraphics();
        // opaque must lie between 0 and 1; AlphaComposite rejects other values.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opaque));
        g2d.drawImage(from, x, y, null);
        g2d.dispose();
        
    }


    /** Recursive function to sort outputs. */
    public static void recursiveSort(List<Integer> indexInSortOrder, List<Pair<MetaData, SortOrder>> metaDataSortOrder) {
        if (!metaDataSortOrder.isEmpty()) {
            Pair<MetaData, SortOrder> firstSortOrder = metaDataSortOrder.get(0);
            MetaData metaData = firstSortOrder.getFirst();
            Comparator<Integer> comparator ;
            switch (firstSortOrder.getSecond()) {
            case ASC: comparator = metaData.getAscComparator(); break;
            case DESC: comparator = metaData.getDesComparator(); break;
            default: comparator = null;
            }
            
            // if comparator is null, that metadata won't be used for sorting and the recursion can be skipped
            if (comparator != null) {
                try {
                    Collections.sort(indexInSortOrder, comparator);
                } catch(Exception e) {
                    // retry the sort once
                    Collections.sort(indexInSortOrder, comparator);
                }
                
                if (metaDataSortOrder.size() > 1) {
                    int lastIdx = 0;
                    // lastIdx marks the start of the current run of equal elements; i scans
                    // forward until an element differs from that start.
                    for(int i=lastIdx+1; i<indexInSortOrder.size(); i++) {
                        if (comparator.compare(indexInSortOrder.get(lastIdx),indexInSortOrder.get(i)) != 0) {
                            if (i-lastIdx > 1) { // if the differing index was more than 1 element after the last, sort them
                                recursiveSort(indexInSortOrder.subList(lastIdx, i),metaDataSortOrder.subList(1, metaDataSortOrder.size()));
                            }
                            lastIdx = i; // in any case the last index position is moved up the differing position
                        }
                    }
                    // The final run is never closed by a differing element, so it is handled after
                    // the loop.
                    int endIdx = indexInSortOrder.size()-1;
                    if (endIdx-lastIdx > 0) {
                        // the remaining range needs to be sorted further
                        recursiveSort(indexInSortOrder.subList(lastIdx, endIdx+1) ,metaDataSortOrder.subList(1, metaDataSortOrder.size()));
                    } 
                }
            } else {
                recursiveSort(indexInSortOrder, metaDataSortOrder.subList(1, metaDataSortOrder.size()));
            }
        }
    }

    /**
     * Create the index in MarkerData from the output row position
     */
    public static List<Integer> createIndexToOutput(GraphOrder graphOrder) {
        // Entry i is the marker data index shown at output row i.
        int includedValueCount = graphOrder.getIncludedValueCount();
        return IntStream.range(0,includedValueCount)
                .mapToObj(i -> graphOrder.getIncludedIndex(i))
                .collect(Collectors.toList());
    }

    public static <T> boolean isListsDifferences(List<T> list1, List<T> list2) {
        if (list1 == null) {
            // A null first list counts as equal to a null or empty second list; a non-null first
            // list compared with null counts as different.
            return (list2 != null && !list2.isEmpty()) ? true : false;
        }
        else {
            return list1.equals(list2) ? false : true;
        }
    }

    /** Returns the value or 0 if the specified value is NaN */
    public static float checkNAN(float f) {
        // Only NaN is replaced; infinities pass through unchanged.
        if (Float.isNaN(f)) return 0;
        return f;
    }

    /**
     * Returns the first element whose string matches; getValue must not return null.
     */
    public static <E> Optional<E> lookup(E[] v, Function<E, String> getValue, String s) {
        for (E e : v) {
            if (getValue.apply(e).equals(s)) return Optional.of(e);
        }
        return Optional.empty();
    }
    
    /** Returns a Map from unique values in list and the frequency they occur in the list. */
    public static <T> Map<T, Long> getUniqueFrequencies(List<T> values) {
        return values.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    /** Returns the most frequent value in the specified list */
    public static <T> Optional<T> getMostFrequent(List<T> values) {
        Map<T, Long> uniqueCount = getUniqueFrequencies(values);
        return getHighestCountElement(uniqueCount); 
    }

    /** Returns the key of the entry with the highest count */
    public static <T> Optional<T> getHighestCountElement(Map<T, Long> uniqueCount) {
        // Ties follow the map's iteration order, which groupingBy does not specify; an empty map
        // gives an empty Optional.
        Optional<Map.Entry<T, Long>> findFirst = uniqueCount.entrySet().stream().sorted((a,b) ->  b.getValue().compareTo(a.getValue())).findFirst();
        if (findFirst.isPresent()) return Optional.of(findFirst.get().getKey());
        else return Optional.empty();
    }

    /**
     * Counts set bits after masking each packed word with the filter and applying the operator.
     * packedValues needs at least as many words as the filter. Example: value 0b1011 with filter
     * 0b0110 and the identity operator leaves 0b0010, which counts 1. Bits the operator sets
     * outside the filter are counted too.
     */
    public static int applyCalc(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator, long[] packedValues) {
        long[] packedFilter = indexsToOutput.getPackedLong();
        int sum = 0;
        for (int i=0; i<packedFilter.length; i++) {
            sum+=Long.bitCount( longUnaryOperator.applyAsLong(packedValues[i] & packedFilter[i]) );
        }
        return sum;
    }

    public static final FileFilter CSV_FILE_FILTER = new FileFilter() {
		@Override
		public String getDescription() {
			return "CSV or TXT files";
		}
		@Override
		public boolean accept(File f) {
			String loname = f.getName().toLowerCase();
			// Directories are accepted so the user can navigate into them; the extension test
			// ignores case.
			return loname.endsWith(".txt") || loname.endsWith(".csv") || f.isDirectory();
		}
	};

	public static void chooseCsvFile(String title, Component parent, Consumer<File> action, File pathToMarkerFile) {
		// With a null path the chooser opens in its default directory.
		JFileChooser chooser = pathToMarkerFile!=null? new JFileChooser(pathToMarkerFile) : new JFileChooser();
		
		chooser.setDialogTitle(title);
		chooser.setFileFilter(CSV_FILE_FILTER);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(parent)) {
			File selectedFile = chooser.getSelectedFile();
			action.accept(selectedFile);
		}
				
	}
	
}
