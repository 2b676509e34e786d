package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Interface that creates a MarkerFile - defers creation of an MarkerData
 * so that the MarkerData file can be created once the marker file has
 * been fully parsed.
 *
 */
public interface MarkerDataCreator {
    /**
     * Return false if this is not a valid row of data.
     * @param columns
     * @return
     */
    boolean isValuesValid(Set<String> columns);

    /**
     * Rejects values it cannot accept by throwing InvalidMarkerException.
     */
    void addMarker(List<String> values) throws InvalidMarkerException;

    /**
     * Creation is deferred until parsing finishes, so call this after the last addMarker and
     * before createMarkerData.
     */
    void parsingMarkerCompleted();

    MarkerData<?,?> createMarkerData(List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData,
                                      List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData,
                                      List<List<String>> sampleLabels,
                                      Delimiter delimiter,
                                      boolean includeSampleLabels,
                                      String name,
                                      File file);

    String getName();

    TwoRowConverter getTwoRowConverter();
}
