/*
 * Caches metadata and graph data for markers and samples, built lazily from the marker data and
 * filters that a subclass supplies. A graph-data request looks up its key; on a miss it fetches
 * the matching metadata (itself cached), orders the included markers and samples by it, and stores
 * the result. The included set and the two nucleotide caches are built together on first need and
 * rebuilt after clear(). Entries are never dropped individually, so they stay until clear() is
 * called.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.OrderedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MediatorStash<MarkerNAD extends NucleotideArrayData<String>,SampleNAD extends NucleotideArrayData<String>> {
	/**
	 * Two maps per side, keyed by name, sort order and recalculated flag; they are filled only on
	 * a miss and emptied only by clear().
	 */
	final private MarkerSample<Map<GraphDataKey,GraphData>> graphDatas=new MarkerSample<Map<GraphDataKey,GraphData>>(new HashMap<GraphDataKey,GraphData>(),new HashMap<GraphDataKey,GraphData>());
	final private MarkerSample<Map<MetaDataKey,MetaData>> metaDatas=new MarkerSample<Map<MetaDataKey,MetaData>>(new HashMap<MetaDataKey,MetaData>(),new HashMap<MetaDataKey,MetaData>());
	
	/**
	 * Null means not yet built; it is set together with the two caches below in
	 * getIncludedMarkersAndSamples.
	 */
	private IncludedMarkersAndSamples includedMarkersAndSamples;
	private NucleotideArrayDataCache<MarkerNAD> markerCache = null;
	private NucleotideArrayDataCache<SampleNAD> sampleCache = null;

	
	public GraphData getMarkerGraphData(MetaDataName metaDataName,SortOrder sortOrder,boolean recalculated) {
		GraphData graphData;
		final Map<GraphDataKey,GraphData> map =graphDatas.getMarker();
		final GraphDataKey key = new GraphDataKey(metaDataName,sortOrder,recalculated);
		graphData=map.get(key);
		// On a miss, markers are sorted by this one metadata while samples get an empty sort list,
		// then the graph is built and stored.
		if (graphData == null) {
			final MetaData metaData=getMarkerMetaData(metaDataName,recalculated);
			List<Pair<MetaData,SortOrder>> markersMetaSortOrder=Arrays.asList(Pair.of(metaData, sortOrder));
			List<Pair<MetaData,SortOrder>> samplesMetaSortOrder=Collections.emptyList();
			final IncludedMarkersAndSamples includedMarkersAndSamples =getIncludedMarkersAndSamples();
			final OrderedMarkersAndSamples orderedMarkersAndSamples =getMarkerData().createOrderedMarkerAndSample(includedMarkersAndSamples, markersMetaSortOrder,samplesMetaSortOrder);
			graphData=getMarkerData().createMarkerGraphData(metaData,orderedMarkersAndSamples);
			map.put(key,graphData);
		}
		return graphData;
	}
	abstract protected MarkerSample<List<MetaDataFilter>> getFilters();
	abstract protected MarkerData<MarkerNAD,SampleNAD> getMarkerData();
	public IncludedMarkersAndSamples getIncludedMarkersAndSamples() {
		final MarkerSample<List<MetaDataFilter>> filters=getFilters();
		// Filters are read on every call but used only when rebuilding, so the included set and
		// both caches are built once per clear().
		if (includedMarkersAndSamples == null) {
			includedMarkersAndSamples = getMarkerData()
					.getIncluded(filters.getMarker(), filters.getSample(), null);
			// Both caches come from the fresh included set, and getMarkerCache and getSampleCache
			// call this method first, so they return caches matching the current set.
			markerCache = getMarkerData().createMarkerNucleotideArrayDataCache(includedMarkersAndSamples);
			sampleCache = getMarkerData().createSampleNucleotideArrayDataCache(includedMarkersAndSamples);
			
		}
		return includedMarkersAndSamples;
	}
	public GraphData getSampleGraphData(MetaDataName metaDataName,SortOrder sortOrder, boolean recalculated) {
		GraphData graphData;
		final Map<GraphDataKey,GraphData> map =graphDatas.getSample();
		final GraphDataKey key = new GraphDataKey(metaDataName,sortOrder,recalculated);
		graphData=map.get(key);
		// Mirrors the marker path: samples carry the single sort pair, markers get the empty list,
		// and a sample graph is built.
		if (graphData == null) {
			final MetaData metaData=getSampleMetaData(metaDataName,recalculated);
			List<Pair<MetaData,SortOrder>> markersMetaSortOrder=Collections.emptyList();
			List<Pair<MetaData,SortOrder>> samplesMetaSortOrder=Arrays.asList(Pair.of(metaData, sortOrder));			
			final IncludedMarkersAndSamples includedMarkersAndSamples =getIncludedMarkersAndSamples();
			final OrderedMarkersAndSamples orderedMarkersAndSamples =getMarkerData().createOrderedMarkerAndSample(includedMarkersAndSamples, markersMetaSortOrder,samplesMetaSortOrder);
			graphData=getMarkerData().createSampleGraphData(metaData,orderedMarkersAndSamples);
			map.put(key,graphData);
		}
		return graphData;

	}
	
	private  NucleotideArrayDataCache<MarkerNAD>  getMarkerCache() {
		// Called only for its side effect of building the included set and caches when they are
		// null.
		getIncludedMarkersAndSamples();
		return markerCache;
	}
	private NucleotideArrayDataCache<SampleNAD> getSampleCache() {
		getIncludedMarkersAndSamples();
		return sampleCache;
	}

	/**
	 * When recalculated, metadata is computed through the marker cache, which is built first by
	 * getIncludedMarkersAndSamples if needed.
	 */
	public MetaData getMarkerMetaData(MetaDataName metaDataName,boolean recalculated) {
		MetaData metaData;
		final Map<MetaDataKey,MetaData> map =metaDatas.getMarker();
		final MetaDataKey key = new MetaDataKey(metaDataName,recalculated);
		metaData=map.get(key);
		if (metaData == null) {
			// Plain requests pass a null cache, and plain and recalculated results for one name
			// are stored under separate keys.
			metaData = getMarkerData()
					.getMarkerMetaData(metaDataName, 
							recalculated?getMarkerCache():null, null); 
			map.put(key, metaData);
			
		}
		return metaData;
	}
	/**
	 * Same as the marker case, but uses the sample cache, which is likewise built together with
	 * the included set when needed.
	 */
	public MetaData getSampleMetaData(MetaDataName metaDataName,boolean recalculated) {
		MetaData metaData;
		final Map<MetaDataKey,MetaData> map =metaDatas.getSample();
		final MetaDataKey key = new MetaDataKey(metaDataName,recalculated);
		metaData=map.get(key);
		if (metaData == null) {
			// Recalculated and plain sample metadata are stored under separate keys, and the
			// sample cache is passed only for the former.
			metaData = getMarkerData()
					.getSampleMetaData(metaDataName, recalculated?getSampleCache():null, null); 
			map.put(key, metaData);
			
		}
		return metaData;
	}
	public void clear() {
		// Dropping the included set is enough to rebuild both nucleotide caches on next use, since
		// their getters go through getIncludedMarkersAndSamples.
		includedMarkersAndSamples=null;
		metaDatas.getMarker().clear();
		metaDatas.getSample().clear();
		graphDatas.getMarker().clear();
		graphDatas.getSample().clear();
	}

}
