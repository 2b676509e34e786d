/*
 * Builds and shows a modal form for export options of a marker file, then collects what the user
 * picked into an ExportReportDialogResult. askExport creates the private panel, which fills a
 * delimiter combo box, two checkboxes and a tabbed sort-order editor from the marker file's
 * imported delimiter, metadata names and sample-label flag. Once the message dialog returns,
 * askExport reads the delimiter, the per-tab sort orders and the label flag from the panel, and
 * passes them on with the marker file's recalculator.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.util.OrderTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.privozo.util.GBH;

public class ExportReportDialog {
	
	/**
	 * Panel laid out by GBH, one row per control; y counts the grid rows as they are added.
	 */
	private static class EditableListPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private static final String SAMPLES = "Samples";
		private static final String MARKERS = "Markers";
		private static final String UNDEFINED = "- undefined -";
		
		private final JComboBox<Delimiter> delimComboBox;
		
		private final OrderTabbedPane orderTabbedPane;
		
		private final JCheckBox enableSorting = new JCheckBox();
		private final JCheckBox includeSampleLabelsCheckbox = new JCheckBox();
		
		public EditableListPanel(MarkerFile markerFile) {
			super(new BorderLayout(5, 5));

			GBH gbh = new GBH(this, 2, 2, 2, 2);
			int y = 0;
			
			delimComboBox = new JComboBox<>(Delimiter.values());
			// Editable, so getSelectedItem can return a typed String rather than a Delimiter.
			delimComboBox.setEditable(true);
			delimComboBox.setSelectedItem(markerFile.getImportedDelimiter());
			
			Box box3 = Box.createHorizontalBox();
			box3.add(new JLabel("Delimiter: "));
			box3.add(delimComboBox);
			gbh.add(0, y, 2, 1, GBH.NONE, 1, 0, GBH.NORTH, box3);
			y++;
			
			Map<String, List<String>> tabs = new HashMap<>();
			// Each tab key maps to the displayed metadata names that the OrderTabbedPane offers as
			// sort choices.
			tabs.put(MARKERS, Arrays.asList(markerFile.getMarkerMetaData()).stream()
					.map(e -> e.getMetaDataName().getDisplayedName())
					.collect(Collectors.toList()));
			tabs.put(SAMPLES, Arrays.asList(markerFile.getSampleMetaData()).stream()
					.map(e -> e.getMetaDataName().getDisplayedName())
					.collect(Collectors.toList()));
			
			// put the "undefined" choice first in each tab
			tabs.values().forEach(e -> {
				List<String> s = new ArrayList<>(Arrays.asList(UNDEFINED));
				s.addAll(e);
				e.clear();
				e.addAll(s);
			});
			orderTabbedPane = new OrderTabbedPane(6, tabs);
			
			enableSorting.setSelected(false);
			// Keeps the sort editor usable only while sorting is ticked.
			enableSorting.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					orderTabbedPane.setEnabled(enableSorting.isSelected());
				}
			});
			// A ChangeListener reacts only to later changes, so the pane's enabled state is
			// matched to the checkbox once here.
			orderTabbedPane.setEnabled(enableSorting.isSelected());
			enableSorting.setSelected(false);
			
			includeSampleLabelsCheckbox.setSelected(markerFile.isSampleLabelsIncluded());
			
			Box box4 = Box.createHorizontalBox();	
			box4.add(new JLabel("Use sorting: "));
			box4.add(enableSorting);
			gbh.add(0, y, 3, 1, GBH.NONE, 1, 0, GBH.NORTH, box4);
			y++;
			
			Box box5 = Box.createHorizontalBox();
			box5.add(new JLabel("Include sample labels: "));
			box5.add(includeSampleLabelsCheckbox);
			gbh.add(0, y, 3, 1, GBH.NONE, 1, 0, GBH.NORTH, box5);
			y++;
			
			gbh.add(0, y, 4, 1, GBH.NONE, 1, 0, GBH.NORTH, orderTabbedPane);
			y++;
		}
		
		/**
		 * A Delimiter entry gives its file string, while a typed entry is used as the text itself.
		 */
		public String getDelimiter() {
			Object item = delimComboBox.getSelectedItem();
			return item instanceof Delimiter ? ((Delimiter) item).getFileString() : item.toString();
		}
		
		/**
		 * With sorting off, this returns an empty list whatever the pane holds; with it on, it
		 * keeps only the entries whose choice is not the undefined placeholder, so [undefined,
		 * "Name"] gives ["Name"].
		 */
		private List<OrderTabbedPane.SortingOrders> removeUndefined(List<OrderTabbedPane.SortingOrders> t) {
			return enableSorting.isSelected() ? t.stream().filter(e -> ! e.choice.equals(UNDEFINED)).collect(Collectors.toList()) : Collections.emptyList();
		}
		
		public List<OrderTabbedPane.SortingOrders> getMarkerSortingOrders() {
			return removeUndefined(orderTabbedPane.getSortingOrders(MARKERS));
		}

		public List<OrderTabbedPane.SortingOrders> getSampleSortingOrders() {
			return removeUndefined(orderTabbedPane.getSortingOrders(SAMPLES));
		}

		public boolean getIncludeSampleLabels() {
			return includeSampleLabelsCheckbox.isSelected();
		}
		
	}
	
	public static ExportReportDialogResult askExport(MarkerFile markerFile) {
		EditableListPanel elp = new EditableListPanel(markerFile);
		// The panel is read only after this modal call returns.
		JOptionPane.showMessageDialog(null, elp, "Export File", JOptionPane.QUESTION_MESSAGE);
		
		List<OrderTabbedPane.SortingOrders> markerSortingOrders = elp.getMarkerSortingOrders();
		List<OrderTabbedPane.SortingOrders> sampleSortingOrders = elp.getSampleSortingOrders();

		ExportReportDialogResult ret = new ExportReportDialogResult(
				elp.getDelimiter(), 
				markerFile.getRecalculator(), 
				markerSortingOrders, 
				sampleSortingOrders, 
				elp.getIncludeSampleLabels());
		return ret;
	}

}
