/*
 * Shows a modal dialog where the user picks how genotype call values are coloured. It builds one
 * tab for each colouring scheme that the marker file's recalculator supports: a numeric gradient,
 * minor allele, a colour per call value, or reference and alternative allele. Each tab pairs an
 * editing table with Cancel and Ok buttons. Ok turns the edited colours into a GenotypicColorer,
 * saves them through SnpViewerProperties, stores the colourer in the shared result field and
 * disposes the dialog. Callers read getGenotypicMapColorer afterwards, which stays null unless an
 * Ok button was pressed.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.MinMaxMean;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MinorAllele;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.ColorEditor;
import com.evlarix.util.MsgBox;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.privozo.ui.renderer.ColorCellRenderer;

public class CallValueColoursDialog extends JDialog {

	private final static String TWO_LETTER_MISSING = "NN";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns an empty string for any name. It fills the metadata lookups when the gradient
	 * preview is painted, because the gradient colourer never reads metadata.
	 */
	private static final Function<MetaDataName, String> CONSTANT_NON_NUMERIC_META_DATA_FUNC = e -> "";
	
	private static final Function<MetaDataName, Float> CONSTANT_NUMERIC_META_DATA_FUNC = e -> 0f;

	private final static String TAB_MAF="MAF";
	/**
	 * The MAF colourer returns this for a call value that is not the missing value and is neither
	 * one nor two characters long.
	 */
	private final static Color UNKNOWN_RGB = Color.PINK;
	private final static Color MISSING_RGB = new Color(232,230,230);
	private final static Color MAF_RGB = Color.BLUE;
	private final static String TAB_REF_ALT="Ref&Alt";
	private final static String CANCEL = "Cancel";
	private final static String OK = "Ok";
	private final static String TAB_GRADIENT = "Gradient";
	private final static String TAB_VALUE="Value";
	
	/**
	 * Holds the colourer built by the last Ok press. It starts null and cancelAction sets it back
	 * to null.
	 */
	private GenotypicColorer result;
	
	
	/**
	 * A fixed 6 by 10 grid of sample values drawn as the gradient preview. Its statistics also
	 * feed minMaxMeanExample.
	 */
	private static final Integer[][] COUNTS_SAMPLE =new Integer[][] {
		{1 , 2 , 3 , 4 ,5 ,6,7,8,9,10},
		{11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
		{9 , 6 , 6 , 5 , 0 ,0,0,0,0,0},
		{5 , 3 , 16, 2 , 2 , 8, 14, 4, 5, 3},
		{0 , 0 , 0 , 0 , 0 , 0, 0, 0, 0, 0},
		{8 , 5 , 18, 6 , 3 , 5, 17, 4, 15, 3}
	 };
	/**
	 * Statistics of COUNTS_SAMPLE: minimum 0 and maximum 20. The mean is the average of the row
	 * averages, which equals the overall mean because every row has 10 entries: 382 / 60 ≈ 6.37.
	 * Every row must be non-empty, or getAsDouble throws while the class initialises.
	 */
	private static final MinMaxMean<Double> minMaxMeanExample = new MinMaxMean<Double>() {
		
		double max = Arrays.asList(COUNTS_SAMPLE).stream().mapToDouble(e->Arrays.asList(e).stream().mapToDouble(ee->ee).max().getAsDouble()).max().getAsDouble();
		double mean = Arrays.asList(COUNTS_SAMPLE).stream().mapToDouble(e->Arrays.asList(e).stream().mapToDouble(ee->ee).average().getAsDouble()).average().getAsDouble();
		double min = Arrays.asList(COUNTS_SAMPLE).stream().mapToDouble(e->Arrays.asList(e).stream().mapToDouble(ee->ee).min().getAsDouble()).min().getAsDouble();
		@Override
		public Double getMinimum() {
			return min;
		}

		@Override
		public Double getMean() {
			return mean;
		}

		@Override
		public Double getMaximum() {
			return max;
		}

	};
	/**
	 * The gradient colourer returns this when a call value cannot be turned into a colour.
	 */
	protected static final Color WHITE = Color.WHITE;

	/**
	 * Returns red, green and blue in that order, each 0 to 255; alpha is dropped.
	 */
	public static int[] toRGB(Color c) {
		int[] rgb = new int[3];
		rgb[0] = c.getRed();
		rgb[1] = c.getGreen();
		rgb[2] = c.getBlue();
		return rgb;
	}

	
	
	/**
	 * Shared by the Cancel button of every tab. Clearing result makes the caller see null even if
	 * the dialog is reused.
	 */
	private final Action cancelAction = new AbstractAction(CANCEL) {
		
		private static final long serialVersionUID = 1L;
	
		@Override
		public void actionPerformed(ActionEvent e) {
			result = null;
			dispose();
		}
	};
	
	
	protected final MarkerFile markerFile;
	

	/**
	 * Built by getColorPerValuePanel. That tab's Ok action reads it through this field rather than
	 * through a local variable.
	 */
	private CallValueColorTableModel callValueColorTableModel;
	private JTable callValueColorTable;
	// Cache of computed MAF colours per marker and call value
	private Map<Integer, Map<String, Color>> markerToCallValueToColor = new HashMap<>();
	/**
	 * Set in the constructor before the MAF tab is built, but read only when the MAF colourer
	 * later computes a colour.
	 */
	protected String mafMissingValue;
	private MetaDataName minorAlleleField;
	
	/**
	 * Looks the call value up in the model's colour map on every call. Marker and sample indices
	 * and all metadata are ignored.
	 */
	public static final GenotypicColorer createMappedGenotypicColorer(final CallValueColorTableModel colorTableModel) {
		return new GenotypicColorer() {
			
			@Override
			public Color getColor(
					int markerIdx,
					int sampleIdx,
					Function<MetaDataName, Float> numericMarkerMetaDataFunc,
					Function<MetaDataName, String> nonNumericMarkerMetaDataFunc,
					Function<MetaDataName, Float> numericSampleMetaDataFunc,
					Function<MetaDataName, String> nonNumericSampleMetaDataFunc,
					String callValue) 
			{
				return colorTableModel.getColourMap().get(callValue);
			}
		};
	}
	
	/**
	 * Tabs appear in the order of the recalculator's supported schemes. Because the loop walks
	 * that same list, the contains check in addSchemeIfSupported passes for each scheme reached
	 * here.
	 */
	public CallValueColoursDialog(
			Window owner, 
			String title,
			Map<String,Color> initialValues,
			ColourGradient colorGradient, 
			MarkerFile markerFile) 
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);
	
		this.markerFile = markerFile;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Collection<MetaDataName> markerFieldNames = markerFile.getMarkerMetaDataNames();
		List<Pair<ColoringScheme, Component>> coloringSchemeToAddList = new ArrayList<>();
		List<ColoringScheme> supportedColoringScehemes = markerFile.getRecalculator().getSupportedColoringScehemes();
		
		for (ColoringScheme coloringScheme : supportedColoringScehemes) {
			switch(coloringScheme) {
			case GRADIENT:
				// The gradient tab's Ok action colours real data with these marker-file
				// statistics. The preview uses minMaxMeanExample instead.
				MinMaxMean<Double> minMaxMean = markerFile.getMinMaxMean();
				colorGradient = SnpViewerProperties.getInstance().getGradientColor();
				// The gradient tab is left out entirely when the marker file has no statistics.
				if(markerFile.getMinMaxMean()!=null) {
					
					addSchemeIfSupported(
							coloringSchemeToAddList, 
							supportedColoringScehemes, 
							ColoringScheme.GRADIENT, 
							getColorByGradient(markerFieldNames,minMaxMean));
				}
				break;
			case MAF:
				MetaDataName minorAlleleFieldName = markerFile.getMarkerMetaDataName(SnpViewerProperties.getInstance().getMinorAlleleFieldName());							
				// Uses the field named in the properties when the marker file has it. Otherwise it
				// falls back to the minor allele display name of a MinorAllele recalculator, or
				// null.
				this.minorAlleleField = minorAlleleFieldName!=null?minorAlleleFieldName:loadMinorAlleleFromMarkerFile(markerFile);
				mafMissingValue = SnpViewerProperties.getInstance().getMafMissingValue(markerFile);
				addSchemeIfSupported(coloringSchemeToAddList, supportedColoringScehemes, ColoringScheme.MAF, getColorByMAF(markerFieldNames));
				break;
			case MAPPED:
				addSchemeIfSupported(coloringSchemeToAddList, supportedColoringScehemes, ColoringScheme.MAPPED, getColorPerValuePanel(initialValues));
				break;
			case REF_ALT:
				addSchemeIfSupported(coloringSchemeToAddList, supportedColoringScehemes, ColoringScheme.REF_ALT, getColorByRefAlt(markerFieldNames));
				break;
			default:
				break;
			
				
			}
		}
		
		// JTabbedPane.add(Component) takes each tab title from the component's name, so each panel
		// method sets that name.
		JTabbedPane jTabbedPane = new JTabbedPane();
		for (Pair<ColoringScheme, Component> pair : coloringSchemeToAddList) {
			jTabbedPane.add(pair.getSecond());
		}
		
		
		getContentPane().add(jTabbedPane);
		// The preferred size is set before pack so that pack sizes the dialog to 400 by 300.
		setPreferredSize(new Dimension(400,300));
		pack();
	}
	
	/**
	 * Returns null when the recalculator is not a MinorAllele.
	 */
	private MetaDataName loadMinorAlleleFromMarkerFile(MarkerFile markerFile) {
		Recalculator<?> recalculator = markerFile.getRecalculator();
		if(recalculator instanceof MinorAllele) {
			return markerFile.getMarkerMetaDataName(((MinorAllele) recalculator).getMinorAlleleDisplayName());
		}
		return null;
	}

	private void addSchemeIfSupported(List<Pair<ColoringScheme, Component>> coloringSchemeToAddList, List<ColoringScheme> supportedColoringScehemes,
			ColoringScheme coloringScheme,
			Component coloringPanel ) {
		if(supportedColoringScehemes.contains(coloringScheme)) {
			coloringSchemeToAddList.add(Pair.of(coloringScheme, coloringPanel));
		}
		
	}

	private MetaDataName init(List<MetaDataName> markerFieldNames, String refFieldName) {
		if(refFieldName==null) {
			return markerFieldNames.get(0);
		}
		Optional<MetaDataName> findAny = markerFieldNames.stream().filter(e->e.getDisplayedName().equals(refFieldName)).findAny();
		return findAny.isPresent()?findAny.get():markerFieldNames.get(0);
	}

	/**
	 * Builds a four-row table keyed by row label. Only the Reference and Alternative rows are tied
	 * to a marker metadata field, whose value supplies the allele letter. The Heterozygote and
	 * Missing rows carry a null field and only a colour.
	 */
	private Component getColorByRefAlt(Collection<MetaDataName> markerFieldNames) {
		Map<String, MetaDataMappedColorTableModel.Entry> entryMap = new HashMap<>();
		RefAndAltColors refAndAltColors = SnpViewerProperties.getInstance().getRefAndAltColors(markerFile);
		String refField = "Reference";
		String altField = "Alternative";
		String hetField = "Heterozygote";
		String missingField = "Missing";
		entryMap.put(refField,new MetaDataMappedColorTableModel.Entry(markerFile.getMarkerMetaDataName(refAndAltColors.getRef()), refAndAltColors.getRefColor()));
		entryMap.put(altField,new MetaDataMappedColorTableModel.Entry(markerFile.getMarkerMetaDataName(refAndAltColors.getAlt()), refAndAltColors.getAltColor()));
		entryMap.put(missingField,new MetaDataMappedColorTableModel.Entry(null, refAndAltColors.getMissingColor()));
		entryMap.put(hetField,new MetaDataMappedColorTableModel.Entry(null, refAndAltColors.getHetColor()));
		MetaDataMappedColorTable metaDataMappedColorTable = createMetaDataMappedColorTable(markerFieldNames,entryMap);
		JScrollPane sp = new JScrollPane(metaDataMappedColorTable);
		sp.setName(TAB_VALUE);
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(Box.createHorizontalGlue());
		
		buttons.add(new JButton(cancelAction));

		buttons.add(new JButton(new AbstractAction(OK) {
		
			private static final long serialVersionUID = 1L;
	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the rows back from the table after editing. The four colours are captured
				// here, so the returned colourer does not follow later table changes.
				Map<String, MetaDataMappedColorTableModel.Entry> valueMap = metaDataMappedColorTable.getValueMap();
				MetaDataMappedColorTableModel.Entry refEntry = valueMap.get(refField);
				MetaDataMappedColorTableModel.Entry altEntry = valueMap.get(altField);
				MetaDataMappedColorTableModel.Entry hetEntry = valueMap.get(hetField);
				MetaDataMappedColorTableModel.Entry missingEntry = valueMap.get(missingField);
				Color refRgb = refEntry.color;
				Color altRgb = altEntry.color;
				Color hetRgb = hetEntry.color;
				Color missingRgb = missingEntry.color;
				
				RefAndAltColors newRefAndAltColors = new RefAndAltColors(refEntry.metaDataName.toString(), altEntry.metaDataName.toString(),refEntry.color, altEntry.color, hetEntry.color, missingEntry.color);
				SnpViewerProperties.getInstance().setRefAndAltColors(newRefAndAltColors);
				// Compares only the first character of each marker's reference and alternative
				// values. For example, with ref "A" and alt "G": "A" and "AA" give the ref colour,
				// "AG" and "GA" give het, "G" and "GG" give alt, and "N", "AN" or "AGT" give
				// missing. An empty metadata value leaves its char as '\0', which matches no
				// ordinary call letter.
				result = new GenotypicColorer() {
					
					@Override
					public Color getColor(
							int markerIdx, 
							int sampleIdx,
							Function<MetaDataName, Float> numericMarkerMetaDataFunc,
							Function<MetaDataName, String> nonNumericMarkerMetaDataFunc,
							Function<MetaDataName, Float> numericSampleMetaDataFunc,
							Function<MetaDataName, String> nonNumericSampleMetaDataFunc,
							String callValue) 
					{
						String ref = nonNumericMarkerMetaDataFunc.apply(refEntry.metaDataName); 
						String alt = nonNumericMarkerMetaDataFunc.apply(altEntry.metaDataName);
						char refChar = '\0';
						char altChar = '\0';
						if(!ref.isEmpty()) {
							refChar = ref.charAt(0);
						}
						if(!alt.isEmpty()) {
							altChar = alt.charAt(0);
						}
						if(callValue.length()==1) {
							char cV = callValue.charAt(0);
							if(cV==refChar) {
								return refRgb;
							}
							else if(cV==altChar) {
								return altRgb;
							}
						}
						else if(callValue.length()==2) {
							char cV0 = callValue.charAt(0);
							char cV1 = callValue.charAt(1);
							if(cV0==refChar) {
								if(cV1==refChar) {
									return refRgb;
								}
								else if(cV1==altChar){
									return hetRgb;
								}
							}
							else if(cV0==altChar) {
								if(cV1==refChar) {
									return hetRgb;
								}
								else if(cV1==altChar){
									return altRgb;
								}
								
							}
						}
						return missingRgb;
					}

					
					
				};
				dispose();
			}
		}));
		buttons.add(Box.createHorizontalStrut(10));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(sp,BorderLayout.CENTER);
		mainPanel.add(buttons,BorderLayout.SOUTH);
		mainPanel.setName(TAB_REF_ALT);
		return mainPanel;
			
	}

	/**
	 * Wraps the table model so that any cell in column 1 whose stored value is null is shown as an
	 * empty string and cannot be edited; other cells keep the base behaviour. All marker field
	 * names are passed along with the entries.
	 */
	private MetaDataMappedColorTable createMetaDataMappedColorTable(Collection<MetaDataName> markerFieldNames,
			Map<String, MetaDataMappedColorTableModel.Entry> entryMap) {
		return new MetaDataMappedColorTable(new Function<Map<String, MetaDataMappedColorTableModel.Entry>, MetaDataMappedColorTableModel>(){

			@Override
			public MetaDataMappedColorTableModel apply(Map<String, MetaDataMappedColorTableModel.Entry> t) {
				return new MetaDataMappedColorTableModel(t) {
					private static final long serialVersionUID = 1L;
					
					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						if(columnIndex==1 && super.getValueAt(rowIndex, columnIndex)==null ) {
							return false;
						}
						return super.isCellEditable(rowIndex, columnIndex);
					}
					@Override
					public Object getValueAt(int rowIndex, int columnIndex) {
						Object valueAt = super.getValueAt(rowIndex, columnIndex);
						if(columnIndex==1 && valueAt==null) {
							return "";
						}
						
						return super.getValueAt(rowIndex, columnIndex);
					}
				};
			}}, entryMap, (MetaDataName[]) markerFieldNames.stream().toArray(MetaDataName[]::new));
	}

	/**
	 * Builds the same kind of table as the ref/alt tab, but only the Minor Allele row names a
	 * metadata field. The Alternative, Heterozygote and Missing rows carry colours only.
	 */
	private Component getColorByMAF(Collection<MetaDataName> markerFieldNames) {	
		Map<String, MetaDataMappedColorTableModel.Entry> entryMap = new HashMap<>();
		MafColors mafColors = SnpViewerProperties.getInstance().getMafColors(markerFile);
		String mafField = "Minor Allele";
		String altField = "Alternative";
		String hetField = "Heterozygote";
		String missingField = "Missing";
		entryMap.put(mafField, new MetaDataMappedColorTableModel.Entry(markerFile.getMarkerMetaDataName(mafColors.getMaf()), mafColors.getMafColor()));
		entryMap.put(altField, new MetaDataMappedColorTableModel.Entry(null, mafColors.getAltColor()));
		entryMap.put(hetField, new MetaDataMappedColorTableModel.Entry(null, mafColors.getHetColor()));
		entryMap.put(missingField, new MetaDataMappedColorTableModel.Entry(null, mafColors.getMissingColor()));

		
		MetaDataMappedColorTable metaDataMappedColorTable = createMetaDataMappedColorTable(markerFieldNames,entryMap);
		JScrollPane sp = new JScrollPane(metaDataMappedColorTable);
		sp.setName(TAB_VALUE);
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(Box.createHorizontalGlue());
		
		buttons.add(new JButton(cancelAction));

		buttons.add(new JButton(new AbstractAction(OK) {
		
			private static final long serialVersionUID = 1L;
	
			@Override
			public void actionPerformed(ActionEvent e) {
				Map<String, MetaDataMappedColorTableModel.Entry> valueMap = metaDataMappedColorTable.getValueMap();
				MetaDataMappedColorTableModel.Entry mafEntry = valueMap.get(mafField);
				MetaDataMappedColorTableModel.Entry altEntry = valueMap.get(altField);
				MetaDataMappedColorTableModel.Entry hetEntry = valueMap.get(hetField);
				MetaDataMappedColorTableModel.Entry missingEntry = valueMap.get(missingField);
				Color mafRgb = mafEntry.color;
				Color altRgb = altEntry.color;
				Color hetRgb = hetEntry.color;
				Color missingRgb = missingEntry.color;
				
				MafColors mafColors = new MafColors(mafEntry.metaDataName.toString(),mafEntry.color, altEntry.color, hetEntry.color, missingEntry.color);
				SnpViewerProperties.getInstance().setMafColors(mafColors);
				// Caches one colour per marker index and call value in markerToCallValueToColor,
				// so createMafRgb runs at most once for each pair. The cache field belongs to the
				// dialog and outlives it through this colourer.
				result = new GenotypicColorer() {
					
					@Override
					public Color getColor(
							int markerIdx,
							int sampleIdx,
							Function<MetaDataName, Float> numericMarkerMetaDataFunc,
							Function<MetaDataName, String> nonNumericMarkerMetaDataFunc, 
							Function<MetaDataName, Float> numericSampleMetaDataFunc,
							Function<MetaDataName, String> nonNumericSampleMetaDataFunc,
							String callValue) 
					{
						// The minor allele value is read on every call but used only on a cache
						// miss. A marker's colours therefore reflect its minor allele as it was at
						// the first lookup.
						String maf = nonNumericMarkerMetaDataFunc.apply(mafEntry.metaDataName);
						
						Map<String, Color> map = markerToCallValueToColor.get(markerIdx);
						if (map == null) {
							 // The initialiser computes the colour for the first call value at
							 // once. The map.get below then finds it, so that value is not
							 // computed twice.
							 map = new HashMap<String, Color>() {
								private static final long serialVersionUID = 1L;

								{
									put(callValue, createMafRgb(callValue, maf, mafMissingValue));
								}
							};
							markerToCallValueToColor.put(markerIdx, map);
						}
						
						Color color = map.get(callValue);
						
						if(color==null) {
							color = createMafRgb(callValue,maf,mafMissingValue);
							map.put(callValue,color);
						}
						return color;
					}

					// The missing check comes first. Since equals(null) is false, a null missing
					// value marks nothing as missing. Example with minor allele "T" and missing
					// "--": "TT" or "T" give the maf colour, "CT" gives het, "CC" gives alt, a
					// lone "C" also gives het, "--" gives missing and "TTT" gives UNKNOWN_RGB. An
					// empty minor allele leaves mafChar as '\0', so every homozygous pair gets the
					// alt colour.
					protected Color createMafRgb(String callValue, String minorAllele, String missing) {
						
						if(callValue.equals(missing)) {
							return missingRgb;
						}
						char mafChar = '\0';
						if(!minorAllele.isEmpty()) {
							mafChar = minorAllele.charAt(0);
						}
						if(callValue.length()==1) {
							char cV = callValue.charAt(0);
							if(cV==mafChar) {
								return mafRgb;
							}
							else {
								return hetRgb;
							}
						}
						else if(callValue.length()==2) {
							char cV0 = callValue.charAt(0);
							char cV1 = callValue.charAt(1);
							if(cV0!=cV1) {
								return hetRgb;
							}
							if(cV0==mafChar) {
								return mafRgb;
							}
							else {
								return altRgb;
							}
							
						}
						
						return UNKNOWN_RGB;
					}

					
					
				};
				dispose();
			}
		}));
		buttons.add(Box.createHorizontalStrut(10));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(sp,BorderLayout.CENTER);
		mainPanel.add(buttons,BorderLayout.SOUTH);
		mainPanel.setName(TAB_MAF);
		return mainPanel;
	
	}	

	
	/**
	 * Starts from the saved colour map for these call values. Each call value not in that map
	 * takes its colour from a copy of the saved colourer's map when that colourer is a
	 * MapGenotypicColorer. Otherwise defalt is the same map that was just found to lack the key.
	 */
	private Component getColorPerValuePanel(Map<String,Color> initialValues) {
		CallValueColourMap cvcm = SnpViewerProperties.getInstance().getCallValueColourMap(initialValues);

		Map<String,Color> colourByCallValue = cvcm.getDefaultMap();
		GenotypicColorer genotypicMapColorer = cvcm.getGenotypicMapColorer();
		Map<String, Color> defalt = (genotypicMapColorer instanceof MapGenotypicColorer)
				? ((MapGenotypicColorer) genotypicMapColorer).copyColorByValue()
				: colourByCallValue;
		for (String cv : initialValues.keySet()) {
			if (!colourByCallValue.containsKey(cv)) {
				colourByCallValue.put(cv, defalt.get(cv));
			}
		}

		// Assigned to the fields because the Ok action below reads callValueColorTableModel at
		// click time.
		callValueColorTableModel = new CallValueColorTableModel(true,colourByCallValue);
		callValueColorTable = new JTable(callValueColorTableModel);

		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);
		callValueColorTable.setDefaultRenderer(String.class,dtcr);
		callValueColorTable.setDefaultRenderer(Color.class,new ColorCellRenderer());

		// Column 1 holds colours, so it gets the colour-picking editor.
		callValueColorTable.getColumnModel().getColumn(1).setCellEditor(new ColorEditor());
		callValueColorTable.setPreferredScrollableViewportSize(callValueColorTable.getPreferredSize());

		JScrollPane sp = new JScrollPane(callValueColorTable);
		sp.setName(TAB_VALUE);
		
		
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(Box.createHorizontalGlue());
		
		buttons.add(new JButton(cancelAction));

		buttons.add(new JButton(new AbstractAction(OK) {
		
			private static final long serialVersionUID = 1L;
	
			@Override
			public void actionPerformed(ActionEvent e) {
				// The save runs after result is set. A save failure only shows a warning box, and
				// the dialog still closes with the new colourer.
				result = createMappedGenotypicColorer(callValueColorTableModel);
				Map<String, Color> callValueToColour = callValueColorTableModel.getColourMap();
				CallValueColourMap cmap = new CallValueColourMap(callValueToColour,markerFile);
				SnpViewerProperties.getInstance().saveCallValueColourMap(cmap,err->MsgBox.warn(CallValueColoursDialog.this, err, "Problem Saving"));
				dispose();
			}
		}));
		buttons.add(Box.createHorizontalStrut(10));
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(sp,BorderLayout.CENTER);
		mainPanel.add(buttons,BorderLayout.SOUTH);
		mainPanel.setName(TAB_VALUE);
		return mainPanel;
	}

	/**
	 * The table edits three colours keyed by the ColourGradient.Values names. A fixed grid below
	 * it previews them on COUNTS_SAMPLE. With no saved gradient, the default gradient is used.
	 */
	private Component getColorByGradient(
			Collection<MetaDataName> markerFieldNames, 
			MinMaxMean<Double> minMaxMean) 
	{
		
		ColourGradient colourGradient = SnpViewerProperties.getInstance().getGradientColor();
		if(colourGradient==null) {
			colourGradient = ColourGradient.getDefault();
		}
		CallValueColorTableModel callValueColorTableModel = new CallValueColorTableModel(true,colourGradient.asMap());
		JTable callValueColorTable = new JTable(callValueColorTableModel);
		
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);
		callValueColorTable.setDefaultRenderer(String.class,dtcr);
		callValueColorTable.setDefaultRenderer(Color.class,new ColorCellRenderer());
		callValueColorTable.getColumnModel().getColumn(1).setCellEditor(new ColorEditor());
		callValueColorTable.setPreferredScrollableViewportSize(callValueColorTable.getPreferredSize());
		JScrollPane sp = new JScrollPane(callValueColorTable);
		sp.setName(TAB_VALUE);
		GenotypicColorer exampleColorer = createGenotypicColorer(colourGradient, minMaxMeanExample);

		
		
		int nRows = COUNTS_SAMPLE.length;
		int nColumns = COUNTS_SAMPLE[0].length;
		// One labelled panel per cell is added in row-major order. setExampleColors relies on that
		// order to find cell (r, c) at component index r * nColumns + c.
		JPanel example = new JPanel(new GridLayout(nRows, nColumns));

		
		for(int r=0; r<nRows; r++) {
			for(int c=0; c<nColumns; c++) {
				String value = ""+COUNTS_SAMPLE[r][c];
				JPanel comp = new JPanel();
				comp.add(new JLabel(value));
				example.add(comp);
				
			}
		}
		
		setExampleColors(example,exampleColorer);
		
		// Every model change rebuilds a colourer from the three current table colours and repaints
		// the whole preview. The preview keeps using the sample statistics.
		callValueColorTableModel.addTableModelListener(e->{
			setExampleColors(example,createGenotypicColorer(
					new ColourGradient(
							(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MINIMUM.name),
							(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MEAN.name),
							(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MAXIMUM.name)
							), minMaxMeanExample));
			});
		
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(Box.createHorizontalGlue());
		
		buttons.add(new JButton(cancelAction));

		buttons.add(new JButton(new AbstractAction(OK) {
		
			private static final long serialVersionUID = 1L;
	
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Built from the table's current colours, but applied with the marker file's own
				// statistics captured in the constructor.
				ColourGradient colourGradient = new ColourGradient(
						(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MINIMUM.name),
						(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MEAN.name),
						(Color)callValueColorTableModel.getColourMap().get(ColourGradient.Values.MAXIMUM.name)
						);
				
				result = createGenotypicColorer(colourGradient,minMaxMean);
				SnpViewerProperties.getInstance().saveGradientColor(colourGradient);
				dispose();
			}
		}));
		buttons.add(Box.createHorizontalStrut(10));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(sp,BorderLayout.NORTH);
		mainPanel.add(example,BorderLayout.CENTER);
		mainPanel.add(buttons,BorderLayout.SOUTH);
		mainPanel.setName(TAB_GRADIENT);
		
		return mainPanel;
	}





	/**
	 * The counter n follows the same row-major order in which the preview panels were added, so
	 * the panel must have exactly rows times columns children. The row and column are passed as
	 * marker and sample indices; the gradient colourer ignores them.
	 */
	private void setExampleColors(JPanel example, GenotypicColorer exampleColorer) {
		
		int n = 0;
		for(int r=0; r<COUNTS_SAMPLE.length; r++) {
			for(int c=0; c<COUNTS_SAMPLE[0].length; c++) {
				Color color = exampleColorer.getColor(r, c,e->0f,CONSTANT_NON_NUMERIC_META_DATA_FUNC , CONSTANT_NUMERIC_META_DATA_FUNC, CONSTANT_NON_NUMERIC_META_DATA_FUNC, ""+COUNTS_SAMPLE[r][c]);
				example.getComponent(n).setBackground(color);
				n++;
			}
		}
	}



	/**
	 * Colours a numeric call value piecewise: values below the mean blend from the minimum colour
	 * to the mean colour, and all other values blend from the mean colour to the maximum colour.
	 * Example with the sample statistics (min 0, mean ≈6.37), a minimum red of 0 and a mean red of
	 * 255: value 3 gives u ≈ 0.471, so red = (int)(255 × 0.471) = 120.
	 */
	private static GenotypicColorer createGenotypicColorer(ColourGradient colourGradient, MinMaxMean<Double> minMaxMean) {
		Map<String, Color> asMap = colourGradient.asMap();
		Color minColor = asMap.get(ColourGradient.Values.MINIMUM.name);
		
		Double minimum = minMaxMean.getMinimum();
		Color meanColor = asMap.get(ColourGradient.Values.MEAN.name);
		Double mean= minMaxMean.getMean();
		Color maxColor = asMap.get(ColourGradient.Values.MAXIMUM.name);
		Double maximum = minMaxMean.getMaximum();
		
		Function<Double,Integer> lowerRed = createUniform2ColorValue(minColor.getRed(),minimum,meanColor.getRed(),mean);
		Function<Double,Integer> lowerGreen = createUniform2ColorValue(minColor.getGreen(),minimum,meanColor.getGreen(),mean);
		Function<Double,Integer> lowerBlue = createUniform2ColorValue(minColor.getBlue(),minimum,meanColor.getBlue(),mean);

		Function<Double,Integer> upperRed = createUniform2ColorValue(meanColor.getRed(),mean,maxColor.getRed(),maximum);
		Function<Double,Integer> upperGreen = createUniform2ColorValue(meanColor.getGreen(),mean,maxColor.getGreen(),maximum);
		Function<Double,Integer> upperBlue = createUniform2ColorValue(meanColor.getBlue(),mean,maxColor.getBlue(),maximum);
		
		return new GenotypicColorer() {
			
			@Override
			public Color getColor(
					int markerIdx,
					int sampleIdx,
					Function<MetaDataName, Float> numericMarkerMetaDataFunc,
					Function<MetaDataName, String> nonNumericMarkerMetaDataFunc,
					Function<MetaDataName, Float> numericSampleMetaDataFunc,
					Function<MetaDataName, String> nonNumericSampleMetaDataFunc, 
					String callValue) 
			{
				Function<Double, Integer> red; 
				Function<Double, Integer> green;
				Function<Double, Integer> blue;
				try {
					double callValueInt = Double.parseDouble(callValue);
					// A value equal to the mean takes the upper half, where u is 0, so it gets
					// exactly the mean colour.
					if(callValueInt<mean) {
						red = lowerRed;
						green =  lowerGreen;
						blue = lowerBlue;
					
					}
					else {
						red = upperRed;
						green =  upperGreen;
						blue = upperBlue;
					
					}
					
					// Components are not clamped. A value outside the minimum to maximum range can
					// produce a component outside 0 to 255, and the Color constructor then throws
					// IllegalArgumentException, which the catch below handles.
					return new Color(
							red.apply(callValueInt),
							green.apply(callValueInt),
							blue.apply(callValueInt)
							);
					
				}
				catch (Exception e) {
					// Non-numeric or out-of-range values are shown in white
					return WHITE;
				}
				
			}
	
			
			
		};
	}






	
	// Linear interpolation of a colour component between lower and upper
	private static Function<Double, Integer> createUniform2ColorValue(int colorLower, Double lower, int colorUpper, Double upper) {
		// u is 0 at lower and 1 at upper, and the cast truncates toward zero. For example, with
		// colour 100 at 0 and colour 200 at 10, the value 2.5 gives 125 and the value 15 gives
		// 250.
		return value->{
			double u= (value-lower)/(upper-lower);
			return  (int)(colorLower*(1-u) + colorUpper*(u));
		};
		
	}





	/**
	 * Read this after the modal dialog has closed. It returns null unless an Ok button was
	 * pressed.
	 */
	public GenotypicColorer getGenotypicMapColorer() {
		return result;
	}

}
