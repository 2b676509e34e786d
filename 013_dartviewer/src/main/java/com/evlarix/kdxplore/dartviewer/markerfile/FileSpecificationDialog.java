/*
 * Modal dialog that lets the user confirm how a marker file's sample metadata should be read
 * before import. The constructor scores the given format suggestors, preselects the one with the
 * highest likelihood, and fills the marker-type and sample-header combos from it. Changing the
 * format combo refreshes both combos through formatSuggestorChanged. Import builds a
 * FileSpecificationResult from the current selections into the public result field and disposes.
 * Cancel, or closing the window, leaves result null, so the caller reads result after the modal
 * dialog returns.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.SampleHeader;
import com.evlarix.kdxplore.util.ComboboxToolTipRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.privozo.util.GBH;

public class FileSpecificationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final static boolean DEBUG = false;

	/**
	 * Copies the sampleCount fields that start at firstSampleColumnIndex; for example, index 2 and
	 * count 3 give fields 2, 3 and 4. A line too short for that range throws
	 * ArrayIndexOutOfBoundsException, and a null index throws on unboxing.
	 */
	public static List<String> buildSampleDataLine(
			Integer firstSampleColumnIndex, String[] lineFields, int sampleCount) {
		List<String> temp = new ArrayList<>(sampleCount);
		for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
			temp.add(lineFields[firstSampleColumnIndex + sampleIndex]);
		}
		return temp;
	}

	/**
	 * Builds the result before disposing, so the caller, which is unblocked when the modal dialog
	 * closes, finds it set.
	 */
	private final JButton importButton = new JButton(new AbstractAction("Import") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			result = createResult();
			dispose();
		}
	});

	/**
	 * Clears result so the caller can tell a cancelled dialog from an import.
	 */
	private final JButton cancelButton = new JButton(new AbstractAction("Cancel") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			result = null;
			dispose();
		}
	});

	private final JLabel errorLabel = new JLabel();
	private final List<List<String>> sampleMetaLines;
	private final Map<String, List<String>> markerHeaders;
	private final JComboBox<FormatSuggestor> formatList = new JComboBox<>();
	private final JComboBox<MarkerDataCreator> markerList = new JComboBox<>();
	private final JComboBox<String> sampleHeaderTypeComboBox = new JComboBox<String>(new DefaultComboBoxModel<String>());
	private final JLabel sampleHeaderLabel = new JLabel(""); // name of comboBox
	
	public FileSpecificationResult result;
	private List<SampleHeader> currentSampleHeadingSuggestions;
	private List<String> firstMarkerGenotypesRow;
	private List<String> secondMarkerGenotypesRow;
	
	
	
	public FileSpecificationDialog(String appTitle, 
			Window owner, 
			List<FormatSuggestor> suggestors, 
			List<List<String>> sampleMetaLines, 
			List<String> firstMarkerGenotypesRow,
			List<String> secondMarkerGenotypesRow,
			List<String> someGenotypes, 
			Map<String, List<String>> markerHeaders) {
		
		super(owner, "Sample Fields", Dialog.ModalityType.APPLICATION_MODAL);
		this.sampleMetaLines = sampleMetaLines;
		this.firstMarkerGenotypesRow = firstMarkerGenotypesRow;
		this.secondMarkerGenotypesRow = secondMarkerGenotypesRow;
		this.markerHeaders = markerHeaders;
		
		errorLabel.setForeground(Color.red);
		
		// With more than one metadata line, the first field of each line is dropped before
		// scoring; with one line or none, the lines are scored as they are.
		List<List<String>> sampleMetaLinesLessFirst = sampleMetaLines.size() > 1
				? sampleMetaLines.stream().map(e -> e.subList(1, e.size())).collect(Collectors.toList())
				: sampleMetaLines;
		
		List<Double> suggestorsLikilhood = suggestors.stream().map(e -> e.getFormatLikelihood(sampleMetaLinesLessFirst)).collect(Collectors.toList());
		// Picks the index of the highest likelihood, and the strict comparison keeps the earlier
		// suggestor on ties: scores 0.2, 0.7, 0.7 select index 1. An empty suggestor list makes
		// getAsInt throw NoSuchElementException.
		int mostLikelyIndex = IntStream.range(0, suggestorsLikilhood.size()).reduce( 
			 (bestIndex, index)
			 -> suggestorsLikilhood.get(bestIndex) < suggestorsLikilhood.get(index) ?
			 index : bestIndex).getAsInt();
		FormatSuggestor formatSuggestor = suggestors.get(mostLikelyIndex);
		
		
		suggestors.forEach(formatList::addItem);
		
		// The selection is made before the listener is added, so it does not fire
		// formatSuggestorChanged here; the explicit call after the panel is built does that work.
		formatList.setSelectedIndex(mostLikelyIndex);
		formatList.addActionListener(e -> formatSuggestorChanged());
		
		ComboboxToolTipRenderer renderer = new ComboboxToolTipRenderer();
		Collection<MarkerDataCreator> markerDataCreators = formatSuggestor.getMarkerDataCreators();
		markerList.setModel(new DefaultComboBoxModel<>(markerDataCreators.stream()
				.toArray(MarkerDataCreator[]::new)));
		markerList.setRenderer(renderer);
		renderer.setTooltips(markerDataCreators.stream()
				.map(MarkerDataCreator::getName).collect(Collectors.toList()));
		
		boolean headerContained = formatSuggestor.isHeaderContained(sampleMetaLines);
		initContentPane(appTitle, sampleMetaLines, formatSuggestor, headerContained);
		
		formatSuggestorChanged();
		updateSampleHeaderType();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Asks the selected format for sample heading suggestions and rebuilds the header combo with
	 * their names in the same order, so a combo index is also an index into the suggestion list.
	 * The label and combo are shown only when there are two or more choices. With exactly one,
	 * they are hidden, but the model still holds that choice, and DefaultComboBoxModel selects its
	 * first item, so createResult reads index 0.
	 */
	private void updateSampleHeaderType() {
		//if there is a sample header then..
		FormatSuggestor selectedFormatSuggestor = getSelectedFormatSuggestor();
		currentSampleHeadingSuggestions = selectedFormatSuggestor.getSampleHeadingSuggestions(sampleMetaLines);
		
		List<String> sampleHeaderChoices = new ArrayList<String>();
		
		if (currentSampleHeadingSuggestions != null && !currentSampleHeadingSuggestions.isEmpty()) {
			
			if (currentSampleHeadingSuggestions.size() > 1) { // if there are 1 or 0 then drop down should not be visible
				sampleHeaderTypeComboBox.setVisible(true);
				sampleHeaderLabel.setVisible(true);
			} else {
				sampleHeaderTypeComboBox.setVisible(false);
				sampleHeaderLabel.setVisible(false);
			}
			
			
			
			sampleHeaderLabel.setText(selectedFormatSuggestor.getSampleHeadingTitle()); // update comboBox name
			
			for (SampleHeader sht : currentSampleHeadingSuggestions) {
				sampleHeaderChoices.add(sht.getName());
			}
		} else { // then set false
			
			sampleHeaderTypeComboBox.setVisible(false); // set to false 
			sampleHeaderLabel.setVisible(false);
			
		}
		
		System.out.println(sampleHeaderChoices);
		
		sampleHeaderTypeComboBox.setModel(new DefaultComboBoxModel<String>(sampleHeaderChoices.stream().toArray(String[]::new)));
		
	}

	/**
	 * Lays out the format, marker-type and sample-header rows one per grid row, with the message
	 * at the top and the error label and buttons at the bottom.
	 */
	private void initContentPane(String appTitle, List<List<String>> sampleMetaLines, FormatSuggestor formatSuggestor,
			boolean headerContained) {

		String message = appTitle + " needs to determine the sample fields.\n" + "Please define/confirm the following detected fields:";

		JPanel mainPanel = new JPanel();
		
		GBH gbh = new GBH(mainPanel, 2, 2, 2, 2);
		int y = 0;

		{ // format
			Box box = Box.createHorizontalBox();
			box.add(new JLabel("Format: "));
			box.add(formatList);
			gbh.add(0, y, 3, 1, GBH.NONE, 1, 0, GBH.WEST, box);
			y++;
		}
		
		{ // Marker Type
			Box box = Box.createHorizontalBox();
			box.add(new JLabel("Marker Type: "));
			box.add(markerList);
			gbh.add(0, y, 3, 1, GBH.NONE, 1, 0, GBH.WEST, box);
			y++;
		}
		
				
		{ // Sample Header
			Box box = Box.createHorizontalBox();
			
			box.add(sampleHeaderLabel);
			box.add(sampleHeaderTypeComboBox);
			gbh.add(0, y, 3, 1, GBH.NONE, 1, 0, GBH.WEST, box);
			y++;
		}

		
		Box buttons = Box.createHorizontalBox();
		buttons.add(errorLabel);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancelButton);
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(importButton);
		buttons.add(Box.createHorizontalStrut(10));

		Container cp = getContentPane();
		cp.add(new JLabel(message), BorderLayout.NORTH);
		cp.add(mainPanel, BorderLayout.CENTER);
		cp.add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Builds the dialog's result from the current selections. When there are no heading
	 * suggestions (null), the names default to "Sample Meta Data Row 1", "Sample Meta Data Row 2"
	 * and so on, one per metadata line, and the primary key stays null. A non-null list must hold
	 * at least one SampleHeader, and the one selected in the sample header combo is used.
	 */
	protected FileSpecificationResult createResult() {

		
		MarkerDataCreator markerDataCreator = (MarkerDataCreator) markerList.getSelectedItem();
		
		FormatSuggestor formatSuggestor = getSelectedFormatSuggestor();
		
		// Suggestions are fetched again from the selected format, and the combo's selected index
		// is used as an index into this list, which relies on it matching the list the combo was
		// built from.
		List<SampleHeader> sampleHeadingSuggestions = formatSuggestor.getSampleHeadingSuggestions(sampleMetaLines);
		
		String primaryKey = null;
		List<String> suggestSampleMetaDataNames;
		if(sampleHeadingSuggestions == null) {
			suggestSampleMetaDataNames = IntStream.range(0, sampleMetaLines.size() )
					.mapToObj(e -> "Sample Meta Data Row " + (e + 1)).collect(Collectors.toList());

		}
		else {
			SampleHeader sampleHeader = sampleHeadingSuggestions.get(sampleHeaderTypeComboBox.getSelectedIndex());
			suggestSampleMetaDataNames = sampleHeader.getSuggestedHeading();
			primaryKey = sampleHeader.getPrimaryKey();
		}
		
		
		// The provider ignores the set it is given and always returns the creator chosen here; the
		// header flag is fixed to false.
		return new FileSpecificationResult(suggestSampleMetaDataNames, 
				false, // has header
				primaryKey,
				getSelectedFormatSuggestor(),
				e -> markerDataCreator);
	}
	
	private void formatSuggestorChanged() {
		updateSampleHeaderType();
		updateRecalulator();
	}
	
	/**
	 * Replaces the marker-type model with the selected format's creators and asks the format which
	 * creator fits the marker headers, the sample metadata and the two genotype rows. The match is
	 * made by class, not by instance, because the returned creator need not be one of the listed
	 * objects. If its class is absent, indexOf gives -1 and the selection is cleared; a null
	 * answer keeps the model's default selection, its first item.
	 */
	private void updateRecalulator() {
		List<MarkerDataCreator> markerDataCreators = getSelectedFormatSuggestor().getMarkerDataCreators();
		markerList.setModel(new DefaultComboBoxModel<>(markerDataCreators.stream().toArray(MarkerDataCreator[]::new)));
		MarkerDataCreator likelyMarkerDataCreator = getSelectedFormatSuggestor().getLikelyRecalculator(markerHeaders, sampleMetaLines, Arrays.asList(this.firstMarkerGenotypesRow, this.secondMarkerGenotypesRow));
		if(likelyMarkerDataCreator != null) {
			markerList.setSelectedIndex(markerDataCreators.stream().map(e -> (Class<? extends MarkerDataCreator>)e.getClass()).collect(Collectors.toList()).indexOf(likelyMarkerDataCreator.getClass()));
		}
	}

	private FormatSuggestor getSelectedFormatSuggestor() {
		return (FormatSuggestor) formatList.getSelectedItem();
	}

	
	
}
