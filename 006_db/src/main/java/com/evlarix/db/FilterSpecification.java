/*
 * Builds a set of column filters over an entity class and uses them both as an in-memory predicate
 * and as a text clause. Each column name maps to one FilterClause that holds the accepted values.
 * Clauses keep their insertion order, and that order drives iteration, test and text output. The
 * constructor records by reflection each non-static @Column field, keyed by column name, so that
 * test can read a candidate's value for each clause. addFilterClause must create a clause before
 * setFormat can be called for that column.
 */
package com.evlarix.db;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.persistence.Column;

import com.evlarix.util.StringUtil;

public class FilterSpecification<T> implements Iterable<FilterSpecification.FilterClause<T>>,Predicate<T> {

	/**
	 * One column's condition: a candidate passes when its value is in values, so values within a
	 * clause act as OR, while test combines clauses as AND.
	 */
	public static class FilterClause<T> {

		public final String columnName;
		public final Class<?> valueClass;
		/**
		 * A HashSet, so a duplicate value is kept once and the order of values in the output is
		 * not fixed.
		 */
		public final Set<Object> values = new HashSet<Object>();

		/**
		 * Renders each value in place of toString when set; it applies to every value of this
		 * column.
		 */
		private Format format;

		FilterClause(String cname, Class<?> vclass) {
			columnName = cname;
			valueClass = vclass;
		}

		public void addValue(Object value) {
			// The value's runtime class must be valueClass or a subclass of it; e.g. with
			// valueClass Integer, adding a Long throws.
			if (! valueClass.isAssignableFrom(value.getClass())) {
				throw new IllegalArgumentException(
						"Incompatible value: "+value.getClass().getName()
						+ " for valueClass=" + valueClass.getName());
			}
			values.add(value);
		}

		@Override
		public String toString() {
			return toStringNoEncode();
		}

		public String toString(boolean urlEncode) {
			return urlEncode ? toStringUrlEncode() : toStringNoEncode();
		}

		private String toStringNoEncode() {
			StringBuilder sb = new StringBuilder();
			sb.append(columnName);
			// Only String-valued clauses are quoted, and their values go through
			// StringUtil.doubleUpSingleQuote before quoting.
			boolean needQuotes = String.class == valueClass;

			List<String> outputValues = new ArrayList<>();
			for (Object v : values) {
				String outv;
				if (format != null) {
					outv = format.format(v);
				} else {
					outv = v.toString();
				}
				if (needQuotes) {
					outv = StringUtil.doubleUpSingleQuote(outv);
				}
				outputValues.add(outv);
			}
			// Example: a String value "open" on Status gives Status='open'; Integer values 1 and 2
			// give Status IN (1,2) in set order; an empty set also takes this else branch and
			// gives Status IN ().
			if (outputValues.size() == 1) {
				if (needQuotes) {
					sb.append("='").append(outputValues.get(0)).append("'");
				} else {
					sb.append('=').append(outputValues.get(0));
				}
			}
			else {
				sb.append(" IN (");
				String sep = "";
				if (needQuotes) {
					for (String v : outputValues) {
						sb.append(sep).append("'").append(v).append("'");
						sep = ",";
					}
				} else {
					for (String v : outputValues) {
						sb.append(sep).append(v);
						sep = ",";
					}
				}
				sb.append(")");
			}
			return sb.toString();
		}

		/**
		 * Same shape as toStringNoEncode, but the column name and each value are URL-encoded one
		 * by one, while =, quotes, parentheses and commas stay literal.
		 */
		private String toStringUrlEncode() {
			StringBuilder sb = new StringBuilder();

			try {
				sb.append(URLEncoder.encode(columnName, "UTF-8"));

				boolean needQuotes = String.class == valueClass;

				List<String> urlEncodedValues = new ArrayList<>();
				for (Object v : values) {
					String outv;
					if (format != null) {
						outv = format.format(v);
					} else {
						outv = v.toString();
					}
					if (needQuotes) {
						outv = StringUtil.doubleUpSingleQuote(outv);
					}
					// Quote doubling happens before encoding, so the doubled quotes are encoded
					// too.
					urlEncodedValues.add(URLEncoder.encode(outv, "UTF-8"));
				}
				if (urlEncodedValues.size() == 1) {
					if (needQuotes) {
						sb.append("='").append(urlEncodedValues.get(0)).append("'");
					} else {
						sb.append('=').append(urlEncodedValues.get(0));
					}
				}
				else {
					sb.append(" IN (");
					String sep = "";
					if (needQuotes) {
						for (String v : urlEncodedValues) {
							sb.append(sep).append("'").append(v).append("'");
							sep = ",";
						}
					} else {
						for (String v : urlEncodedValues) {
							sb.append(sep).append(v);
							sep = ",";
						}
					}
					sb.append(")");
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on the JVM, so the checked exception is only wrapped.
				throw new RuntimeException(e);
			}

			return sb.toString();
		}
	}

	/**
	 * Insertion order is kept, so clauses print and are tested in the order their columns were
	 * first added.
	 */
	private Map<String,FilterClause<T>> filterClausesByColumnName = new LinkedHashMap<>();
	private final String name;
	private final Class<T> targetClass;
	/**
	 * Filled once in the constructor from fields declared directly on targetClass; superclass
	 * fields are not included, and a null targetClass leaves it empty.
	 */
	private final Map<String,Field> fieldByColumnName = new HashMap<>();

	public FilterSpecification(Class<T> targetClass, String name) {
		this.targetClass = targetClass;
		this.name = name;
		if (null != this.targetClass) {
			for (Field fld : this.targetClass.getDeclaredFields()) {
				if (! Modifier.isStatic(fld.getModifiers())) {
					Column column = fld.getAnnotation(Column.class);
					if (null != column) {
						// Lets test read private fields of candidates.
						fld.setAccessible(true);
						fieldByColumnName.put(column.name(), fld);
					}
				}
			}
		}
	}

	public Class<?> getTargetClass() {
		return targetClass;
	}

	public String getName() {
		return this.name;
	}

	public boolean isEmpty() {
		return filterClausesByColumnName.isEmpty();
	}

	/**
	 * Predicate for the filter.
	 * E.g. for a Specimen filter, return true if the candidate is
	 * a closed match for the filter
	 *
	 * @param candidate A candidate to be tested for this filter
	 */
	@Override
	public boolean test(T candidate) {
		if (candidate == null) {
			return false;
		}

		// With no clauses the loop does not run, so every non-null candidate matches.
		boolean result = true;
		for (FilterClause<T> fc : this) {
			Field fld = fieldByColumnName.get(fc.columnName);
			try {
				Object cvalue = fld.get(candidate);
				// contains relies on equals of the boxed field value, so types must agree; e.g. an
				// int field read as Integer 5 does not equal a Long 5.
				if (fc.values.contains(cvalue)) {
				}
				else {
					result = false;
					break; // leave the (fc : this) loop
				}
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	private void joinFilterClauses(StringBuilder sb, boolean urlEncode) {
		// In the raw form clauses are separated by " & ".
		String ampersand = urlEncode ? "%26" : " & "; // Raw or URL encoded.
		String sep = "";
		for (FilterClause<T> fc : this) {
			sb.append(sep);
			if (urlEncode) {
				try {
					URLEncoder.encode(fc.toString(false), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			else {
				sb.append(fc.toString());
			}
			sep = ampersand;
		}
	}

	public String asFilteringClause() {
		return asFilteringClause(true);
	}
	/**
	 * Joins the raw clause text first and, when encode is true, URL-encodes the whole string; e.g.
	 * Status='open' & Id=3 becomes Status%3D%27open%27+%26+Id%3D3.
	 */
	public String asFilteringClause(boolean encode) {
		StringBuilder sb = new StringBuilder();
		joinFilterClauses(sb, false);

		if (! encode) {
			return sb.toString();
		}
		else {
			try {
				return URLEncoder.encode(sb.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Example: name "specimen" gives specimen=Status='open' & Id=3.
		StringBuilder sb = new StringBuilder(name);
		sb.append("=");
		joinFilterClauses(sb, false);
		return sb.toString();
	}

	@Override
	public Iterator<FilterClause<T>> iterator() {
		return filterClausesByColumnName.values().iterator();
	}

	/**
	 * Only works after addFilterClause has created a clause for this column.
	 */
	public void setFormat(String columnName, Format format) {
		FilterClause<T> fc = filterClausesByColumnName.get(columnName);
		if (null == fc) {
			throw new IllegalArgumentException("No FilterClause for column '"+columnName+"'");
		}
		fc.format = format;
	}

	public void addFilterClause(String columnName, Object value) {
		FilterClause<T> fc = filterClausesByColumnName.get(columnName);
		if (null == fc) {
			// The clause's value class is fixed from the first value's runtime class, and later
			// values must be assignable to it.
			fc = new FilterClause<>(columnName, value.getClass());
			filterClausesByColumnName.put(fc.columnName, fc);
		}
		if (null == value) {
			System.out.println("Specimen added is null");
		}
		fc.addValue(value);
	}
}
