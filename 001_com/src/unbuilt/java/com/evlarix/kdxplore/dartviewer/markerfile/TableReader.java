/*
 * Reads a delimited table in which each row is a marker and the columns from a chosen one onward
 * are samples. The user picks the first sample column and the data type through two drop-down
 * dialogs. The header row is cleaned into unique, non-empty column names, and up to nine data rows
 * are read ahead. Those rows and the still-open reader are then handed to a OneRowMarkerFile.
 * isSupportedFormat checks only the header line.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.OneRowMarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartRecalculators;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.CallValueMapper;
import com.evlarix.kdxplore.dartviewer.samples.FileSpecification;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.kdxplore.util.OptionPaneDropDown;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.excel.ExcelUtil;
import net.privozo.util.BackgroundRunner;

public class TableReader implements MarkerFileReader{

	/**
	 * If the user cancels either dialog, the reader is closed and null is returned; otherwise the
	 * reader stays open inside the returned marker file.
	 */
	@Override
	public MarkerFile read(String appTitle, 
							Window owner, 
							File file, 
							MarkerFile.ProgressTracker tracker, 
							BackgroundRunner backgroundRunner
							) throws Exception{
		
		Delimiter separator = Delimiter.COMMA;
		
		CSVReader reader = new CSVReader(new FileReader(file), separator.charValue());
		
		String[] lineFields = reader.readNext();
		// Counts the header line. While it is 1, it also serves as the offset that skips column 0
		// in the first dialog and cancels out in the marker column range below.
		int linesParsed = 1;
		
		List<String>sampleMetadataNames = Arrays.asList(lineFields).stream().map(String::trim).collect(Collectors.toList());
		
		int sampleIdIdx = 0;
		
		Set<Integer> emptyIndicies = IntStream.range(sampleIdIdx, sampleMetadataNames.size())
												.filter(i->sampleMetadataNames.get(i).isEmpty())
												.mapToObj(i->i)
												.collect(Collectors.toSet());
		
		// Blank headers get a name built from their index with ExcelUtil.toColumnName, so every
		// column can be offered in the dialog and matched by name.
		List<String> nonEmptyMetadataNames = IntStream.range(sampleIdIdx, sampleMetadataNames.size())
														.mapToObj(i->{
															if(emptyIndicies.contains(i)) {
																String str = "Column " + ExcelUtil.toColumnName(i) ;
																return str;
															}
															return sampleMetadataNames.get(i);
														})
														.collect(Collectors.toList());
		
		List<String> uniqueAndNonEmptyMetadataNames = ensureUnique(nonEmptyMetadataNames);
		
		// Column 0 is left out of the choices, so the first sample column is at index 1 or later.
		String startGenotypicColumnName = OptionPaneDropDown.ask(uniqueAndNonEmptyMetadataNames.subList(linesParsed, uniqueAndNonEmptyMetadataNames.size()), 
																"Specify Column", 
																"What is the name of your first sample?");
		
		if (startGenotypicColumnName==null) {
			reader.close();
			return null;
		}
		
		int startGenotypicDataIndex = uniqueAndNonEmptyMetadataNames.indexOf(startGenotypicColumnName);
		
		List<String[]> parsedMarkerLines = new ArrayList<>();
		
		// With linesParsed still 1, the end index equals startGenotypicDataIndex, so every column
		// before the first sample becomes marker metadata. For example, a first sample at index 3
		// gives columns 0, 1 and 2.
		List<FileMetaDataName> markerMetaDataFromFile = uniqueAndNonEmptyMetadataNames.subList(sampleIdIdx, startGenotypicDataIndex - linesParsed + 1).stream()
															.map(e->new FileMarkerMetaDataName(e)).collect(Collectors.toList());
		
		List<Recalculator<?>> recalculators = new ArrayList<>();
		recalculators.addAll(HapmapMarkerFileReader.RECALCULATORS);
		recalculators.addAll(DartRecalculators.RECALCULATORS);
		
		Recalculator<?> selectedRecalculator = OptionPaneDropDown.ask(recalculators, 
																	"Specify Data type", 
																	"What type of data is this?");
		
		if (selectedRecalculator==null) {
			reader.close();
			return null;
		}
		CallValueMapper<String> callValueMapper = new CallValueMapper<>();
		
		// Every marker line gets the chosen recalculator, because the argument is ignored.
		Function<List<String>,Recalculator<?>> recalculatorProvider = s -> selectedRecalculator;
		
		// Reads ahead at most nine data rows, since linesParsed runs from 1 to 10; fewer are read
		// if the file ends first.
		while(linesParsed < 10 && ((lineFields = reader.readNext())!=null)) {
			parsedMarkerLines.add(lineFields);
			linesParsed++;
		}
		
		String sampleID = "Sample ID";
		
		FileMetaDataName sampleIDMetaDataName = new FileSampleMetaDataName(sampleID);
		
		// Defines a single sample metadata field, Sample ID, whose data type is looked up from the
		// sample column headers.
		List<Pair<String, DataType>> sampleMetaFields = Arrays.asList(Pair.of(sampleID, DataType.lookupDataTypeFor(uniqueAndNonEmptyMetadataNames.subList(startGenotypicDataIndex, uniqueAndNonEmptyMetadataNames.size()))));
		
		boolean sampleLabelsIncluded = false;
		
		FileSpecification fileSpecification = new FileSpecification(sampleMetaFields, sampleID, false, recalculatorProvider, Collections.emptyList(), separator);
		
		// Creates one SampleData per sample column, labelled with that column's unique header as
		// its Sample ID. All of them share one specification and one call value mapper.
		@SuppressWarnings("unchecked")
		SampleData<String>[] sampleData = IntStream.range(startGenotypicDataIndex, uniqueAndNonEmptyMetadataNames.size())
												.mapToObj(c->{
													SampleData<String> sampleData2 = new SampleData<>(fileSpecification,callValueMapper);
													sampleData2.addSampleMetadata(sampleIDMetaDataName, uniqueAndNonEmptyMetadataNames.get(c));
													return sampleData2;
												})
												.toArray(SampleData[]::new);

		MarkerFile markerFile = new OneRowMarkerFile(file , 
					tracker, 
					startGenotypicDataIndex, 
					parsedMarkerLines, 
					markerMetaDataFromFile, 
					sampleData, 
					parsedMarkerLines.size(), 
					reader, 
					fileSpecification, 
					sampleIdIdx,
					callValueMapper, 
					recalculatorProvider, 
					sampleLabelsIncluded,
					backgroundRunner
					);
		
		return markerFile;
	}
	
	/**
	 * Appends _1, _2 and so on to repeated names in order of appearance, leaving the first
	 * occurrence unchanged. For example, a, b, a, a becomes a, b, a_1, a_2.
	 */
	private List<String> ensureUnique(List<String> sampleMetadataNames) {
		Map<String,Integer> sameStringCount = sampleMetadataNames.stream().collect(Collectors.toMap(e->e, e->0));
		
		return sampleMetadataNames.stream().map(s->{
			Integer count = sameStringCount.get(s);
			String name = s;
			if(count>0) {
				name = s + "_" + count; 
			}
			sameStringCount.put(s, count +1);
			return name;
		})
		.collect(Collectors.toList());
	}
	
	@Override
	public boolean isSupportedFormat(File file) throws FileNotFoundException{
		CSVReader reader = new CSVReader(new FileReader(file), ',');
		
		try {
			String[] lineFields = reader.readNext();
			
			if(lineFields!=null) {
				List<String> firstLine = Arrays.asList(lineFields);
				return firstLine.size() > 1 && firstLine.subList(1, firstLine.size()).stream().allMatch(e->!e.trim().isEmpty());
			}
		}
		catch (IOException e) {
		}
		finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		
		return false;
	}

}
