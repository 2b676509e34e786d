/*
 * Keeps the metadata known for a marker file under three kinds of name: entries read from the
 * file, entries imported later, and calculated entries. Calculated entries start as placeholders,
 * and each one is built by its supplier the first time get asks for it. Lookups dispatch on the
 * runtime class of the name, so each kind of name is searched only in its own store. The
 * identifier can be set only to a name that get resolves to non-null metadata.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class OrigionalMetaDataMap {

    /**
     * A list rather than a map, so file order is kept and a repeated name keeps both entries.
     * Lookups by name always take the first match.
     */
    private final List<Pair<FileMetaDataName, MetaData>> metaDataFromFile = 
            new ArrayList<Pair<FileMetaDataName, MetaData>>();
    private final Map<ImportedMetaDataName, MetaData> importedMetaDataFromFile = 
            new HashMap<ImportedMetaDataName, MetaData>();
    private final Map<CalculatedMetaDataName, MetaData> calculatedMetaData =
            new HashMap<CalculatedMetaDataName, MetaData>();
    /**
     * Shares its keys with calculatedMetaData. The supplier is consulted only while the stored
     * value is still a MetaDataPlaceholder.
     */
    private final Map<CalculatedMetaDataName, Supplier<MetaData>> calculatorSupplier =
            new HashMap<CalculatedMetaDataName, Supplier<MetaData>>();
    private final MetaDataNameSupplier metaDataNameSupplier;
    private MetaDataName identifier;

    public OrigionalMetaDataMap(MetaDataNameSupplier metaDataNameSupplier) {
        this.metaDataNameSupplier = metaDataNameSupplier;
    }

    public void put(FileMetaDataName metaDataName, MetaData metaData) {
        metaDataFromFile.add(Pair.of(metaDataName, metaData));
    }

    /**
     * Nothing is computed here. The supplier runs on the first get for this name.
     */
    public void createPlaceholder(CalculatedMetaDataName metaDataName, 
            MetaDataPlaceholder metaDataPlaceholder, Supplier<MetaData> supplier) {
        calculatedMetaData.put(metaDataName, metaDataPlaceholder);
        calculatorSupplier.put(metaDataName, supplier);
    }

    /**
     * Unmapped names give null. A name of any other unhandled type throws RuntimeException rather
     * than returning null.
     */
    public MetaData get(MetaDataName key) {
        if (key instanceof FileMetaDataName ) {
            FileMetaDataName fileMetaDataName = (FileMetaDataName) key;
            // This is a linear scan, so repeated lookups cost time in proportion to the number of
            // file columns.
            Optional<Pair<FileMetaDataName, MetaData>> findFirst = 
                    metaDataFromFile.stream().
                            filter(e -> e.getFirst().equals(fileMetaDataName)).
                            findFirst();
            return findFirst.isPresent() ? findFirst.get().getSecond() : null;
        } 
        if (key instanceof ImportedMetaDataName) {
            return importedMetaDataFromFile.get((ImportedMetaDataName) key);
        } 
        if (key instanceof CalculatedMetaDataName) {
            CalculatedMetaDataName calculatedMetaDataName = (CalculatedMetaDataName) key;
            MetaData metaDataFromCalculated = calculatedMetaData.get(calculatedMetaDataName);
            if (metaDataFromCalculated instanceof MetaDataPlaceholder) {
                MetaData metaData = calculatorSupplier.get((CalculatedMetaDataName) key).get();
                calculatedMetaData.put(calculatedMetaDataName, metaData);
                return metaData;
            }
            return metaDataFromCalculated;
        } 
        if (key instanceof UnmappedMetaDataName) {
            return null;
        } 
        throw new RuntimeException("NYI");
    }

    public List<MetaData> getMetaDataFromReport() {
        return Collections.unmodifiableList(
                metaDataFromFile.
                stream().
                map(Pair::getSecond).
                collect(Collectors.toList()));
    }

    /**
     * Names are ordered file, then calculated, then imported. The two map parts come in HashMap
     * order. A file name that repeats appears more than once.
     */
    public List<MetaDataName> allMetaDataNames() {
        List<MetaDataName> set = new ArrayList<MetaDataName>();
        set.addAll(getFileMetaDataNames());
        set.addAll(calculatedMetaData.keySet());
        set.addAll(importedMetaDataFromFile.keySet());
        return set;
    }

    public void addImported(Map<ImportedMetaDataName, MetaData> importedMap) {
        importedMetaDataFromFile.putAll(importedMap);
    }
    
    /**
     * Each imported name is derived from the element's own name through the supplier. If two
     * elements give equal names, Collectors.toMap throws IllegalStateException before anything is
     * added.
     */
    public void addImported(MetaData[] newMetaData) {
        importedMetaDataFromFile.putAll(
                Arrays.asList(newMetaData).
                stream().
                collect(Collectors.toMap(
                    e -> metaDataNameSupplier.createImportMetaDataName(e.getMetaDataName()), 
                    e -> e)));
    }

    /**
     * Later putAll calls win, so an equal name is taken from imported before calculated before
     * file. A repeated file name keeps its first entry, as get does. Calculated entries may still
     * be placeholders here.
     */
    public Set<Map.Entry<MetaDataName, MetaData>> entrySet() {
        Map<MetaDataName, MetaData> meta = new HashMap<MetaDataName, MetaData>();
        meta.putAll(metaDataFromFile.stream().
                collect(Collectors.toMap(e-> e.getFirst(), e-> e.getSecond(), (first, second) -> first)));
        meta.putAll(calculatedMetaData);
        meta.putAll(importedMetaDataFromFile);
        return meta.entrySet();
    }

    public List<FileMetaDataName> getFileMetaDataNames() {
        return Collections.unmodifiableList(
                metaDataFromFile.
                stream().
                map(Pair::getFirst).
                collect(Collectors.toList()));
    }

    /**
     * Unlike get, this does not dispatch on the name's type, so a name is reported present if it
     * equals a key in any of the three stores.
     */
    public boolean contains(MetaDataName metaDataName) {
        return metaDataFromFile.stream().anyMatch(e -> e.getFirst().equals(metaDataName)) || 
                importedMetaDataFromFile.containsKey(metaDataName) ||
                calculatedMetaData.containsKey(metaDataName);
    }

    public MetaDataName getIdentifier() {
        return identifier;
    }

    /**
     * The check goes through get, so a calculated name has its supplier run here. A name stored
     * with a null value is rejected, as is any unmapped name.
     */
    public void setIdentifier(MetaDataName metaDataName) throws MetaDataNameNotFoundException {
        if (get(metaDataName) == null) {
            throw new MetaDataNameNotFoundException(); 
        }
        identifier = metaDataName;
    }
}
