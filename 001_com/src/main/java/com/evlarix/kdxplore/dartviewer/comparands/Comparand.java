package com.evlarix.kdxplore.dartviewer.comparands;

/**
 * A {@link Comparand} is used in the construction of a
 * comparison between two {@link MetaDataName}s including how the values are compared, how
 * they are displayed and how they are saved in an export file.
 *
 */
public abstract class Comparand implements Comparable<Comparand>{

    /**
     * How should this Comparand be stored in an export file?
     *
     * @param delim
     * @return String
     */
    public abstract String toExportCsvString(String delim);

    /**
     * MetaDataComparands sort before every other comparand and among themselves by name. Two
     * non-metadata comparands compare equal, so a stable sort keeps their order.
     */
    @Override
    public int compareTo(Comparand o) {
        if(this instanceof MetaDataComparand) {
            if(o instanceof MetaDataComparand) {
                return ((MetaDataComparand) this).metaDataName.compareTo(
                        ((MetaDataComparand) o).metaDataName);
            }
            return -1;
        }
        return (o instanceof MetaDataComparand) ? 1 : 0;
    }

    @Override
    public int hashCode() {
        // Matches MetaDataComparand.equals, which compares by name only, so equal comparands share
        // a hash.
        if(this instanceof MetaDataComparand) {
            return ((MetaDataComparand) this).metaDataName.hashCode();
        }
        return super.hashCode();
    }
}
