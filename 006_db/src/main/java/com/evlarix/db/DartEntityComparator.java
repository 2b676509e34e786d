/*
 * Compares and inspects entities by reflection over every field declared from the given class up
 * to, but not including, Object. The constructor collects those fields once. Name and ID lookup
 * searches them by naming pattern. checkIfCompatible checks them for equal values, and compare
 * defers to the entity's own compareTo when its class is Comparable.
 */
package com.evlarix.db;

import com.evlarix.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class DartEntityComparator<T extends DartEntity> implements Comparator<T> {

	/**
	 * Holds fields declared by classes in the hierarchy that implement Comparable; fields of the
	 * other classes go to nonComparableFields, and each lookup searches this list first.
	 */
	private List<Field> comparableFields = new ArrayList<>();
	private List<Field> nonComparableFields = new ArrayList<>();
	/**
	 * The class passed to the constructor, kept because clazz is moved up the hierarchy by the
	 * constructor and ends as Object.
	 */
	private Class<?> original;
	private Class<?> clazz;
	private boolean tIsComparable;

	private static final String NAME_SEQUENCE = "name";
	private static final String ID_SEQUENCE = "id";

	public DartEntityComparator(Class<T> tclass) {

		this.clazz = tclass;
		this.original = tclass;

		this.tIsComparable = Comparable.class.isAssignableFrom(clazz);

		while (Object.class != clazz) {

			// Checked per class, so a Comparable subclass puts its own fields in the comparable
			// list while fields of a superclass that is not Comparable go to the other list.
			boolean comparable = Comparable.class.isAssignableFrom(clazz);

			for (Field fld : clazz.getDeclaredFields()) {
				try {

					if (!comparable) {
						nonComparableFields.add(fld);
					} else {
						comparableFields.add(fld);
					}
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}
			}
			clazz = clazz.getSuperclass();
		}
	}

	public Integer getEntityId(T target) {
		// Parses the found value; when no field matches, the lookup returns null and
		// Integer.parseInt throws NumberFormatException.
		return Integer.parseInt(getEntitityNameOrId(false, target));
	}

	public String getSimpleName(T target) {
		return getEntitityNameOrId(true, target);
	}

	/**
	 * 
	 * @param name - If true, will get names. Else, will get IDs.
	 * @return The name or ID of the entity.
	 */
	private String getEntitityNameOrId(boolean name, T target) {
		// Returns the first value of a field named after the lowercased simple class name plus the
		// suffix, for example class com.x.Plot with field plotId or plotName. Failing that, it
		// returns the first field whose name contains "name", whichever mode was asked for.
		List<Field> allFields = new ArrayList<>(comparableFields);
		allFields.addAll(nonComparableFields);

		// 1st pass, to search for specific IDs.
		String className = original.getName().toLowerCase().trim();

		// Use the simple class name.
		if (className.contains(".")) {
			String[] comps = className.split("\\.");
			if (comps.length > 1) {
				className = comps[comps.length - 1];
			}
		}

		for (Field fld : allFields) {
			String fieldName = fld.getName().toLowerCase().trim();

			if (!fld.isAccessible()) {
				fld.setAccessible(true);
			}

			boolean idField = (fieldName.startsWith(className) && fieldName.endsWith(ID_SEQUENCE));
			boolean nameField = (fieldName.startsWith(className) && fieldName.endsWith(NAME_SEQUENCE));

			// Looking for a name field or an ID field, as requested.
			if ((nameField && name) || (idField && !name)) {
				try {
					Object value = fld.get(target);

					// Check validity. (String / Int)
					if (name && value instanceof String) {
						return value.toString();
					} else if (!name && value instanceof Integer) {
						return value.toString();
					} else {
						// A matching field of the wrong type ends the search with this exception
						// instead of falling through to the second pass.
						throw new RuntimeException("Field was not the expected class type! e.g. String/Int.");
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		// 2nd pass, if no specific names were found, or if an ID was found /
		// exception caught.
		for (Field fld : allFields) {
			String fieldName = fld.getName().toLowerCase().trim();

			if (fieldName.contains(NAME_SEQUENCE)) {
				try {
					if (!fld.isAccessible()) {
						fld.setAccessible(true);
					}

					Object value = fld.get(target);
					if (!(value instanceof String)) {
						throw new RuntimeException("Name field returned non-string.");
					}
					return value.toString();
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		// Wasn't possible.
		return null;
	}

	public boolean checkIfCompatible(T t1, T t2, Map<String, Pair<String, String>> incorrectFields,
			String... ignoreFields) {
		if (t1 == null || t2 == null)
			return false;

		List<Field> allFields = new ArrayList<>(comparableFields);
		allFields.addAll(nonComparableFields);

		// Stops at the first differing field, so each call adds at most one entry to
		// incorrectFields. ignoreFields entries match only in lower case, since each field name is
		// lowercased before the lookup.
		for (Field fld : allFields) {

			int modifiers = fld.getModifiers();

			// Ignore static/transients.
			if (fld == null || Arrays.asList(ignoreFields).contains(fld.getName().toLowerCase())
					|| Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
				continue;

			fld.setAccessible(true);

			try {
				// The same reference, including both null, counts as equal before equals is ever
				// called.
				if (fld.get(t1) == fld.get(t2))
					continue;
				if (fld.get(t1) == null || fld.get(t2) == null) {
					Pair<String, String> values = new Pair<String, String>(String.valueOf(fld.get(t1)),
							String.valueOf(fld.get(t2)));
					incorrectFields.put(fld.getName(), values);
					return false;
				}
				if (fld.get(t1).equals(fld.get(t2)))
					continue;
				else {
					Pair<String, String> values = new Pair<String, String>(fld.get(t2).toString(),
							fld.get(t1).toString());
					incorrectFields.put(fld.getName(), values);
					return false;
				}
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		return true;
	}

	@Override
	public int compare(T o1, T o2) {

		// When T's class is not Comparable, every pair compares as equal.
		if (tIsComparable) {
			return ((Comparable) o1).compareTo(o2);
		}

		return 0;
	}
}
