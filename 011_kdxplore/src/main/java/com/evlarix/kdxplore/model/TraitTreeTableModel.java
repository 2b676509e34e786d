/*
 * Builds and reads the trait tree. create makes a fresh all-traits bundle with the given name,
 * then groups the traits under their bundles. A trait id found in several bundles appears once
 * under the all bundle. setTraitsToAllTraitsBundle replaces that bundle's children, and
 * getTraitMap reads them back.
 */
package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.db.entities.TraitBundle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Traits by trait bundle, the all-traits bundle first.
 */
public class TraitTreeTableModel extends EntityTreeTableModel<Trait,TraitBundle> {

	public static TraitTreeTableModel create(Map<TraitBundle,List<Trait>> listByBundle, String allBundleName) {
		TraitBundle allBundle = new TraitBundle();
		allBundle.setBundleName(allBundleName);
		TraitTreeTableModel result = new TraitTreeTableModel();
		// The null comparator keeps each bundle's traits in the order given.
		result.setData(listByBundle, allBundle, null);
		return result;
	}

	private TraitTreeTableModel() {
		super("Trait", "Id");
	}

	@Override
	protected EntityTreeTableNode<Trait> createNode(Trait trait) {
		return new TraitTreeTableNode(trait);
	}

	@Override
	protected Object getEntityId(Trait trait) {
		return trait.getTraitId();
	}

	public void setTraitsToAllTraitsBundle(List<Trait> traits) {
		setAllBundleEntities(traits);
	}

	/**
	 * @return the traits of the all-traits bundle by trait id
	 */
	public Map<Integer,Trait> getTraitMap() {
		Map<Integer,Trait> result = new LinkedHashMap<>();
		for (Trait trait : getAllEntities()) {
			// With a repeated trait id, the later trait replaces the earlier value but keeps the
			// first position, since the map is a LinkedHashMap.
			result.put(trait.getTraitId(), trait);
		}
		return result;
	}
}
