/*
 * Holds comparands tied to one marker type and decides exclusion from them. Metadata comparands
 * are keyed by metadata name: adding one for a name already present replaces it in place.
 * shouldExclude tests only metadata comparands and requires all of them to match, while
 * shouldExcludePost tests only post comparands and needs just one. Equality ignores comparand
 * order.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.comparands.Comparand;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.comparands.PostComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MetaDataFilter {

    /**
     * floatValue is unboxed when passed on, so it must not be null.
     */
    public static MetaDataFilter create(MarkerType markerFileType, MetaDataName mn, String stringValue, Float floatValue, FilterType ft) {
        return new MetaDataFilter(markerFileType, mn, ft, stringValue, floatValue);
    }

    public static MetaDataFilter create(MarkerType markerFileType, MetaDataName metaDataName, Set<String> excluded) {
        return new MetaDataFilter(markerFileType, metaDataName, excluded);
    }

    /**
     * Mixed list of metadata and post comparands in insertion order; the typed getters filter it
     * by kind.
     */
    private final List<Comparand> comparands = new ArrayList<>();

    private MarkerType markerType;

    MetaDataFilter(MarkerType markerFileType, MetaDataName mn, FilterType ft, String stringValue, float floatValue) {
        this.markerType = markerFileType;
        addMetaDataComparand(new NumericComparand(mn, ft, stringValue, floatValue));
    }

    public MetaDataFilter(MarkerType markerFileType, MetaDataName mn, Set<String> excluded) {
        this.markerType = markerFileType;
        addMetaDataComparand(new CategoricalComparand(mn, excluded));
    }

    /**
     * Adds c directly and skips the same-name replacement, so any kind of comparand, including a
     * post comparand, can start a filter.
     */
    public MetaDataFilter(MarkerType mftype, Comparand c) {
        this.markerType = mftype;
        this.comparands.add(c);
    }

    /**
     * Copy constructor: the new list is independent, but it holds the same comparand objects as
     * the source.
     */
    public MetaDataFilter(MetaDataFilter metaDataFilter) {
        this.markerType = metaDataFilter.getMarkerType();
        this.comparands.addAll(metaDataFilter.comparands);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MetaDataFilter)) {
            return false;
        } else {
            MetaDataFilter other = (MetaDataFilter)o;
            // Counts are checked first so the paired iterators below run out together; sorting
            // copies compares regardless of order without reordering either filter.
            if (getComparandCount() != other.getComparandCount()) {
                return false;
            } else {
                List<Comparand> myComparisons = new ArrayList<>(comparands);
                Collections.sort(myComparisons);
                List<Comparand> otherComparisons = new ArrayList<>(other.comparands);
                Collections.sort(otherComparisons);
                Iterator<Comparand> myIter = myComparisons.iterator();
                Iterator<Comparand> otherIter = otherComparisons.iterator();
                while (myIter.hasNext()) {
                    Comparand c1 = myIter.next();
                    Comparand c2 = otherIter.next();
                    if (!c1.equals(c2)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Like equals, this hash ignores the order of the comparands.
        return comparands.stream().mapToInt(Objects::hashCode).sum();
    }

    public int getComparandCount() {
        return comparands.size();
    }

    /**
     * Returns an unmodifiable snapshot, so later changes to the filter do not show in it.
     */
    public List<MetaDataComparand> getMetaDataComparands() {
        return Collections.unmodifiableList(comparands.stream()
                .filter(e -> e instanceof  MetaDataComparand)
                .map(e -> (MetaDataComparand) e)
                .collect(Collectors.toList()));
    }

    public List<PostComparand> getPostComparands() {
        return Collections.unmodifiableList(comparands.stream()
                .filter(e -> e instanceof PostComparand)
                .map(e -> (PostComparand) e)
                .collect(Collectors.toList()));
    }

    /**
     * Visits metadata comparands in order and stops at the first one for which the visitor returns
     * false.
     */
    public void visitMetaDataComparands(Predicate<MetaDataComparand> visitor) {

        for (MetaDataComparand comparand : getMetaDataComparands()) {
            if (!visitor.test(comparand)) {
                break;
            }
        }
    }

    /**
     * Two comparands a and b give (a) AND (b); an empty filter gives ().
     */
    @Override
    public String toString() {
        return comparands.stream()
                .map(Object::toString)
                .collect(Collectors.joining(") AND (", "(", ")"));
    }

    /**
     * Only metadata comparands can be added to an existing filter; post comparands and unknown
     * kinds throw.
     */
    public MetaDataFilter addComparand(Comparand c) {
        if (c instanceof MetaDataComparand) {
            return addMetaDataComparand((MetaDataComparand) c);
        } else if (c instanceof PostComparand) {
            throw new CannotAddComparandToExistingMetaDataFilterException(c);
        } else {
            throw new UnknownComparandException(c);
        }
    }

    /**
     * Replaces the first comparand with an equal metadata name at the same index, or appends when
     * none matches. For example, with [depth, callRate], adding a new depth comparand gives
     * [newDepth, callRate]. Returns this for chaining.
     */
    public MetaDataFilter addMetaDataComparand(MetaDataComparand metaDataComparand) {
        Comparand found = null;
        for (Comparand existing : comparands) {
            if (existing instanceof MetaDataComparand) {
                if (((MetaDataComparand) existing).metaDataName.equals(metaDataComparand.metaDataName)) {
                    found = existing;
                    break;
                }
            }
        }
        if (found == null) {
            comparands.add(metaDataComparand);
        } else {
            int index = comparands.indexOf(found);
            comparands.set(index, metaDataComparand);
        }
        return this;
    }

    public String getMetaDataNames() {
        return getMetaDataComparands().stream()
                .map(c -> c.metaDataName.getDisplayedName())
                .collect(Collectors.joining(", "));
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    /**
     * An empty set of metadata comparands never excludes. Otherwise the first comparand that
     * evaluates false keeps the row, so exclusion needs every one to evaluate true; post
     * comparands play no part.
     */
    public boolean shouldExclude(Function<MetaDataName, FloatAndStringValues> valueForMetaDataName) {
        List<MetaDataComparand> metaDataComparands = getMetaDataComparands();
        if (metaDataComparands.isEmpty()) {
            return false;
        } else {
            for (MetaDataComparand c : metaDataComparands) {
                if (!c.evaluate(valueForMetaDataName)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Starts with the marker type's filter name, so markerType must be non-null. With separator
     * "," and comparands a and b this gives F,a,AND,b, where F is the filter name and a and b are
     * each comparand's own CSV form.
     */
    public String toExportCsvString(String separator) {
        return comparands.stream()
                .map(comparand -> comparand.toExportCsvString(separator))
                .collect(Collectors.joining(separator+"AND"+ separator, markerType.getFilterName() + separator, ""));
    }

    /**
     * Removes only the first metadata comparand whose name matches and reports whether one was
     * found.
     */
    public boolean removeComparisonFor(MetaDataName metaDataName) {
        Optional<MetaDataComparand> opt = getMetaDataComparands()
                .stream()
                .filter(c -> c.metaDataName.equals(metaDataName))
                .findFirst();
        if (!opt.isPresent()) {
            return false;
        } else {
            comparands.remove(opt.get());
            return true;
        }
    }

    /**
     * Removes the first comparand equal to the argument; nothing happens when none matches.
     */
    public void removeComparison(Comparand comparison) {
        comparands.remove(comparison);
    }

    public String getDescription() {
        return getDescription("", "");
    }

    /**
     * With one comparand, returns its space-separated export form between pfx and sfx. With none
     * or several, returns each form in parentheses joined by AND, as toString does.
     */
    public String getDescription(String pfx, String sfx) {
        if (comparands.size() == 1) {
            return pfx + comparands.get(0).toExportCsvString(" ") + sfx;
        } else {
            return comparands.stream()
                    .map(c -> c.toExportCsvString(" "))
                    .collect(Collectors.joining(") AND (", "(", ")"));
        }
    }

    /**
     * Returns true as soon as any post comparand evaluates true for the non-missing genotypes, and
     * false when there are none; metadata comparands play no part.
     */
    public boolean shouldExcludePost(List<String> nonMissingGenotypes) {
        List<PostComparand> metaDataComparands = getPostComparands();
        for (PostComparand c : metaDataComparands) {
            if (c.evaluate(nonMissingGenotypes)) {
                return true;
            }
        }
        return false;
    }
}
