/*
 * Marker data creator that feeds parsed marker rows into an AddableGenotypicData. The same
 * genotypic data instance later goes into the FileMarkerData it builds, so every marker added
 * during parsing ends up in that result. Value checks, row adding and completion are passed
 * straight to the genotypic data. createMarkerData combines the genotypic data with the
 * recalculator, the parsed metadata and the file details. The creator's own name defaults to the
 * recalculator's name and is what toString shows.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.AddableGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * A {@link MarkerDataCreator} that adds each marker to its genotypic data as it is parsed and,
 * once parsing is complete, builds a {@link FileMarkerData} with its recalculator.
 * Its name is the recalculator's name unless one is given.
 */
public abstract class AddableMarkerDataCreator<
        MarkerNAD extends NucleotideArrayData<String>,
        SampleNAD extends NucleotideArrayData<String>,
        R extends Recalculator<MarkerNAD, SampleNAD>,
        GD extends AddableGenotypicData<MarkerNAD, SampleNAD>>
    implements MarkerDataCreator {

    private final R recalculator;

    private final GD genotypicData;

    private final String name;

    /**
     * The recalculator's name is read once, here, and stored.
     */
    public AddableMarkerDataCreator(R recalculator, GD genotypicData) {
        this(recalculator, genotypicData, recalculator.getName());
    }

    public AddableMarkerDataCreator(R recalculator, GD genotypicData, String name) {
        this.recalculator = recalculator;
        this.genotypicData = genotypicData;
        this.name = name;
    }

    @Override
    public boolean isValuesValid(Set<String> columns) {
        return genotypicData.isValuesValid(columns);
    }

    @Override
    public void addMarker(List<String> values) throws InvalidMarkerException {
        genotypicData.addMarker(values);
    }

    @Override
    public void parsingMarkerCompleted() {
        genotypicData.parsingMarkerCompleted();
    }

    /**
     * The name parameter here, not the creator's own name field, becomes the FileMarkerData's
     * name.
     */
    @Override
    public MarkerData<?, ?> createMarkerData(List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData,
            List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData,
            List<List<String>> sampleLabels,
            Delimiter delimiter,
            boolean includeSampleLabels,
            String name,
            File file) {
        // The recalculator and genotypic data are the instances given to the constructor, together
        // with this creator's two-row converter.
        return new FileMarkerData<MarkerNAD, SampleNAD, GD, R>(recalculator, markerMetaData, sampleMetaData,
                genotypicData, name, file, sampleLabels, delimiter, includeSampleLabels, getTwoRowConverter());
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returning the name lets list and combo box entries show the creator by name.
     */
    @Override
    public String toString() {
        return name;
    }
}
