package com.evlarix.kdxplore.dartviewer.comparands;

import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.function.Function;

/**
 * A Comparand containing a {@link MetaDataName}.
 *
 */
public abstract class MetaDataComparand extends Comparand {
    /**
     * The {@link MetaDataName}.
     */
    public final MetaDataName metaDataName;


    /**
     * Comparand from a name.
     *
     * @param metaDataName
     */
    public MetaDataComparand(MetaDataName metaDataName) {
        // Equality and hashing rely on this name, so it should not be null.
        this.metaDataName=metaDataName;
    }

    /**
     * Copy constructor; the name is shared, not copied.
     */
    public MetaDataComparand(MetaDataComparand e) {
        this.metaDataName=e.metaDataName;
    }

    /**
     * Compares by {@link MetaDataName} only.
     *
     * @param obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Any MetaDataComparand with the same name is equal, whatever its subclass or its other
        // fields.
        if(obj instanceof MetaDataComparand) {
            return this.metaDataName.equals(((MetaDataComparand) obj).metaDataName);
        }
        return false;
    }


    /**
     * Based in the valueForMetaDataName if the evaluation
     * for the data meet the condition.
     *
     * @param valueForMetaDataName
     * @return boolean
     */
    public abstract boolean evaluate(Function<MetaDataName,FloatAndStringValues> valueForMetaDataName);

    /**
     * Short form of this comparand used when exporting to a file.
     *
     * @return String
     */
    public abstract String toFileExportString();
}
