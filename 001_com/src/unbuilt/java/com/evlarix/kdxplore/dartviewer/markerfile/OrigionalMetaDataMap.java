/*
 * Keeps metadata from three sources, each keyed by its own name type: entries read from a file in
 * insertion order, imported entries, and calculated entries that start as placeholders. get
 * dispatches on the runtime class of the name. For a calculated name it computes the value on
 * first request and caches the result in place of the placeholder. The other lookups merge the
 * three stores.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.UnmappedMetaDataName;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class OrigionalMetaDataMap {
	/**
	 * A list of pairs rather than a map, so the same file name may appear more than once; get and
	 * contains take the first match.
	 */
	private final List<Pair<FileMetaDataName, MetaData>> metaDataFromFile;
	private final Map<ImportedMetaDataName, MetaData> importedMetaDataFromFile;

	private final Map<CalculatedMetaDataName, MetaData> calculatedMetaData;

	/**
	 * Shares its keys with calculatedMetaData, since createPlaceholder fills both. Each supplier
	 * produces the real value for its placeholder.
	 */
	private final Map<CalculatedMetaDataName, Supplier<MetaData>> calculatorSupplier;

	private final MetaDataNameSupplier metaDataNameSupplier;
	
	public OrigionalMetaDataMap(MetaDataNameSupplier metaDataNameSupplier) {
		metaDataFromFile = new ArrayList<>();
		importedMetaDataFromFile = new HashMap<>();
		calculatedMetaData = new HashMap<>();
		calculatorSupplier = new HashMap<>();

		this.metaDataNameSupplier = metaDataNameSupplier;
	}

	public void put(FileMetaDataName metaDataName, MetaData metaData) {
		metaDataFromFile.add(Pair.of(metaDataName, metaData));
	}

	public void createPlaceholder(CalculatedMetaDataName metaDataName, MetaDataPlaceholder metaDataPlaceholder, Supplier<MetaData> supplier) {
		calculatedMetaData.put(metaDataName, metaDataPlaceholder);
		calculatorSupplier.put(metaDataName, supplier);
	}


	/**
	 * Returns null for an unmapped name or for a name with no entry, and throws for any other name
	 * class. For a calculated name whose stored value is still a placeholder, the supplier runs
	 * and its result replaces the placeholder. Later calls then return that stored value unless
	 * the supplier itself returned a placeholder.
	 */
	public MetaData get(MetaDataName name) {
		if (name instanceof FileMetaDataName) {
			FileMetaDataName fileMetaDataName = (FileMetaDataName) name;
			Optional<Pair<FileMetaDataName, MetaData>> findFirst = metaDataFromFile.stream().filter(e -> e.getFirst().equals(fileMetaDataName)).findFirst();
			return findFirst.isPresent() ? findFirst.get().getSecond() : null;
		} else if (name instanceof ImportedMetaDataName) {
			return importedMetaDataFromFile.get((ImportedMetaDataName) name);
		} else if (name instanceof CalculatedMetaDataName) {
			CalculatedMetaDataName calculatedMetaDataName = (CalculatedMetaDataName) name;
			MetaData metaDataFromCalculated = calculatedMetaData.get(calculatedMetaDataName);
			if(metaDataFromCalculated instanceof MetaDataPlaceholder) {
				MetaData metaData = calculatorSupplier.get((CalculatedMetaDataName) name).get();
				calculatedMetaData.put(calculatedMetaDataName, metaData);
				return metaData;
			}
			return metaDataFromCalculated;
		} else if (name instanceof UnmappedMetaDataName) {
			return null;
		}
		throw new RuntimeException("NYI");
	}

	public List<MetaData> getMetaDataFromReport() {
		return Collections.unmodifiableList(
				metaDataFromFile.stream()
					.map(Pair::getSecond)
					.collect(Collectors.toList()));
	}

	public Set<MetaDataName> allMetaDataNames(){
		HashSet<MetaDataName> set = new HashSet<>();
		set.addAll(getMetaDataNamesFromReport());
		set.addAll(calculatedMetaData.keySet());
		set.addAll(importedMetaDataFromFile.keySet());
		return set;
	}

	public void addImported(Map<ImportedMetaDataName, MetaData> importedMap) {
		importedMetaDataFromFile.putAll(importedMap);
	}

	/**
	 * Keys each value by the import name that the name supplier makes from the value's own name.
	 * Collectors.toMap throws IllegalStateException if two values map to equal names.
	 */
	public void addImported(MetaData[] newMetaData) {
		importedMetaDataFromFile.putAll(Arrays.asList(newMetaData).stream()
				.collect(Collectors.toMap(e -> metaDataNameSupplier.createImportMetaDataName(e.getMetaDataName()), e -> e)));
	}

	/**
	 * Builds a fresh map, so later putAll calls override earlier ones. An imported entry wins over
	 * a calculated one, which wins over a file entry with an equal name. Unlike get, this method
	 * makes Collectors.toMap throw on repeated file names, and it returns placeholders as stored.
	 */
	public Set<Map.Entry<MetaDataName, MetaData>> entrySet() {
		Map<MetaDataName, MetaData> meta = new HashMap<>();
		meta.putAll(metaDataFromFile.stream().collect(Collectors.toMap(e -> e.getFirst(), e -> e.getSecond())));
		meta.putAll(calculatedMetaData);
		meta.putAll(importedMetaDataFromFile);
		return meta.entrySet();
	}

	public Collection<MetaDataName> getMetaDataNamesFromReport(){
		return Collections.unmodifiableList(metaDataFromFile.stream().map(Pair::getFirst).collect(Collectors.toList()));
	}

	public boolean contains(MetaDataName metaDataName) {
		return this.metaDataFromFile.stream().anyMatch(e -> e.getFirst().equals(metaDataName))||
				importedMetaDataFromFile.containsKey(metaDataName)||
				calculatedMetaData.containsKey(metaDataName);
	}

}
