/*
 * Holds metadata field names for the marker and the sample dimension, each sorted into four
 * outcome lists. It turns them into rows, either as a two-column table or as RecalculationEntry
 * records. Both outputs go through parse, so they share one fixed order of outcome groups:
 * unknown, recalculated, cannot recalculate, not required.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

public class RecalculationSummary {
	
	/**
	 * Four name lists for one dimension. The references are stored as passed in, and
	 * asObjectMatrix and parse need all four to be non-null.
	 */
	static public class DimensionRecalculationSummary{
		private final List<String>notRequiringRecalculationFields;
		private final List<String>cannotRecalculateFields;
		private final List<String>unknownFields;
		private final List<String>recalculatedFields;
			
		public DimensionRecalculationSummary(	List<String>notRequiringRecalculationFields, 
												List<String>cannotRecalculateFields, 
												List<String>unknownFields, 
												List<String>recalculatedFields) {
			this.notRequiringRecalculationFields = notRequiringRecalculationFields;
			this.cannotRecalculateFields = cannotRecalculateFields;
			this.unknownFields = unknownFields;
			this.recalculatedFields = recalculatedFields;
		}	
		
		public List<String> getNotRequiringRecalculationFields() {
			return notRequiringRecalculationFields;
		}
		
		public List<String> getCannotRecalculateFields() {
			return cannotRecalculateFields;
		}
		
		public List<String> getUnknownFields() {
			return unknownFields;
		}
		
		public List<String> getRecalculatedFields() {
			return recalculatedFields;
		}
	}
	
	/**
	 * Labels written beside each field name, one label for each outcome list.
	 */
	private static final String NOT_REQUIRED = "Not required";
	private static final String CANNOT_RECALCULATE = "Cannot recalculate";
	private static final String RECALCULATED = "Recalculated";
	private static final String UNKNOWN = "Unknown";
	
	public static final String[] MARKER_RECALCULATION_HEADER = {"Marker Meta Data", "Recalculation Action"};
	public static final String[] SAMPLE_RECALCULATION_HEADER= {"Sample Meta Data", "Recalculation Action"};
	
	private final DimensionRecalculationSummary markers;
	private final DimensionRecalculationSummary samples;
	
	public RecalculationSummary(DimensionRecalculationSummary markers, DimensionRecalculationSummary samples) {
		super();
		this.markers = markers;
		this.samples = samples;
	}
	
	public DimensionRecalculationSummary getMarkers() {
		return markers;
	}
	
	public DimensionRecalculationSummary getSamples() {
		return samples;
	}
	
	/**
	 * Builds one row of {field name, outcome label} for each name, with the row count summed from
	 * the four list sizes. For example, one unknown field u and two recalculated fields a and b
	 * give 3 rows: {u, Unknown}, {a, Recalculated}, {b, Recalculated}.
	 */
	public static Object[][] asObjectMatrix(DimensionRecalculationSummary summary) {
		int totalRows = summary.getCannotRecalculateFields().size() + 
						summary.getNotRequiringRecalculationFields().size() + 
						summary.getRecalculatedFields().size() + 
						summary.getUnknownFields().size();
		
		Object data[][] = new Object[totalRows][2];
		// The row counter is held in a one-element array because the lambda below may only capture
		// effectively final locals, yet it must advance the counter.
		int r[] = new int[1];
		r[0] = 0;
		
		BiConsumer<Collection<String>,String>addFields = (fields,type) -> {
			for(String field : fields) {
				data[r[0]] = new Object[] {field, type};
				r[0]++;
			}
		};
		
		parse(summary,addFields);		
		return data;		
	}	
	
	/**
	 * Fixes the group order for both outputs; changing it reorders both the table rows and the CSV
	 * records.
	 */
	private static void parse(DimensionRecalculationSummary summary, BiConsumer<Collection<String>,String>addFields) {
		addFields.accept(summary.getUnknownFields(), UNKNOWN);
		addFields.accept(summary.getRecalculatedFields(), RECALCULATED);
		addFields.accept(summary.getCannotRecalculateFields(), CANNOT_RECALCULATE);
		addFields.accept(summary.getNotRequiringRecalculationFields(), NOT_REQUIRED);
	}
	
	/**
	 * Marker rows come first, then sample rows, each in parse order and tagged with the matching
	 * RecalculationEntry dimension constant.
	 */
	public Collection<RecalculationEntry> createRecords(){
		List<RecalculationEntry>list = new ArrayList<>();
		
		parse(getMarkers(),(metaDataNames,recalculationSummary)->{
			metaDataNames.forEach(metaDataName -> {
				list.add(new RecalculationEntry(RecalculationEntry.MARKER,metaDataName ,recalculationSummary));
			});
		});
		
		parse(getSamples(),(metaDataNames,recalculationSummary)->{
			metaDataNames.forEach(metaDataName -> {
				list.add(new RecalculationEntry(RecalculationEntry.SAMPLE,metaDataName ,recalculationSummary));
			});
		});
		
		return list;		
	}
}
