/*
 * Turns genotype values into compact byte keys and back. lookupKey gives each new value the next
 * index and records it in both structures, and lookupValue reads it by list position.
 */
package com.evlarix.kdxplore.dartviewer.samples;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallValueMapper<GENOTYPE> {
    private final List<GENOTYPE> genotypes = new ArrayList<>();
    private final Map<GENOTYPE, Byte> genotype2Index = new HashMap<>();

    public GENOTYPE lookupValue(Byte key) {
        return genotypes.get(key);
    }
    
    public Byte lookupKey(GENOTYPE value) {
        Byte index = genotype2Index.get(value);
        if (index == null) {
            // The new key is the list size before adding, so the first value gets 0 and the second
            // gets 1.
            index = (byte) genotypes.size();
            genotype2Index.put(value, index);
            genotypes.add(value);
        }
        
        return index;
    }
    
    public List<GENOTYPE> genotypes() {
        return genotypes;
    }
}
