/*
 * Swing table that edits a MetaDataMappedColorTableModel: centred value strings in column 0, a
 * combo box of metadata names in column 1 and a colour editor in column 2. Before installing the
 * editors, the private constructor reconciles each entry's metadata name with the names on offer.
 * This writes through to the model, because getColourMap's copy still holds the model's own Entry
 * objects.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.ColorEditor;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.privozo.ui.renderer.ColorCellRenderer;

public class MetaDataMappedColorTable extends JTable 
{
	private static final long serialVersionUID = 1L;
	
	public MetaDataMappedColorTable(
			Map<String, MetaDataMappedColorTableModel.Entry> colourByCallValue, 
			MetaDataName[] metaDataNames) 
	{
		this(new MetaDataMappedColorTableModel(colourByCallValue), metaDataNames);
	}
	
	public MetaDataMappedColorTable(
			final Function<Map<String,MetaDataMappedColorTableModel.Entry>,MetaDataMappedColorTableModel> metaDataColorTableModelProvider,
			 	
			final Map<String,MetaDataMappedColorTableModel.Entry> entryMap,
			final MetaDataName[] metaDataNames)
	{
		// The provider lets a caller build the model, possibly a subclass, from the entry map.
		// Both public constructors end in the private one.
		this(metaDataColorTableModelProvider.apply(entryMap), metaDataNames);
	}
		
	private MetaDataMappedColorTable(
			final MetaDataMappedColorTableModel metaDataColorTableModel,
			
			final MetaDataName[] metaDataNames) 
	{
		super(metaDataColorTableModel);
		
		final List<MetaDataName> asList = Arrays.asList(metaDataNames);
		metaDataColorTableModel.getColourMap().entrySet().forEach(e -> {
			MetaDataMappedColorTableModel.Entry entry = e.getValue();
			MetaDataName metaDataName = entry.metaDataName;
			// Entries with a null name, or with a name already on offer (by equals), are left
			// alone. Otherwise any offered name whose lowercased text contains the entry's
			// lowercased text is used; for example, an entry whose text is "plate" matches an
			// offered "PlateID". Failing that, the first offered name is taken, and with no names
			// offered the entry stays unchanged.
			if (metaDataName != null && ! asList.contains(metaDataName)) {
				// See if we can find a MDN that contains this one
				String entryMetaDataName = metaDataName.toString().toLowerCase();
				Optional<MetaDataName> findAny = asList.stream().filter(ee -> ee.toString().toLowerCase().contains(entryMetaDataName))
					.findAny();
				
				if (findAny.isPresent()) {
					entry.metaDataName = findAny.get();
				}
				else if (! asList.isEmpty()) {
					entry.metaDataName = asList.get(0);
				}
			}
		});
		
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.CENTER);
		setDefaultRenderer(String.class, dtcr);

		
		// Column indices here follow the model's layout: 1 holds the metadata name and 2 holds the
		// colour.
		getColumnModel().getColumn(1)
			.setCellEditor(new DefaultCellEditor(new JComboBox<>(metaDataNames)));
		
		setDefaultRenderer(Color.class, new ColorCellRenderer());
		getColumnModel().getColumn(2).setCellEditor(new ColorEditor());

		// Sizes the viewport to the table's full preferred size at construction, so every row
		// present then shows without scrolling.
		setPreferredScrollableViewportSize(getPreferredSize());
	}
	
	public Map<String,MetaDataMappedColorTableModel.Entry> getValueMap() {
		MetaDataMappedColorTableModel model = (MetaDataMappedColorTableModel) getModel();
		return model.getColourMap();
	}
}
