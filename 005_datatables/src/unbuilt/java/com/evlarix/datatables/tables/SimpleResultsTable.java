/*
 * Holds records of type E in a list and builds lists of such records from a delimited text file by
 * reflection. read gets the class's fields and their CsvHeading names through ClassUtils and
 * checks that each field type has a parser from getConverterMap. It then maps column indexes to
 * fields, either by matching the header line or by field order. Each later line is split and
 * passed to parseTokens, which fills a fresh object and names a bad cell by spreadsheet column
 * letters from getExcelColumnRef.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.table.elements.CsvHeading;
import com.evlarix.datatables.util.ClassUtils;
import com.evlarix.datatables.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.directory.InvalidAttributesException;

/**
 * A {@link ResultsTable} that keeps its records in a list, with a reader
 * that builds records from a delimited file.
 */
public class SimpleResultsTable<E> extends ResultsTable<E> {

	public SimpleResultsTable(Class<E> clazz) {
		super(clazz);
	}

	/**
	 * Backing list in insertion order; every record method reads or changes this list directly.
	 */
	List<E> entries = new ArrayList<>();

	@Override
	public void
	addRecord(E e) {
		entries.add(e);
	}
	
	@Override
	public void
	addRecords(Collection<E> e) {
		entries.addAll(e);
	}
	
	@Override
	public void
	visitRecords(Consumer<E> visitor) {
		entries.forEach(e -> visitor.accept(e));
	}

	@Override
	public boolean
	isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public Stream<E>
	stream() {
		return entries.stream();
	}

	@Override
	public int
	size() {
		return entries.size();
	}
	

	/**
	 * Maps each supported field type, both wrapper and primitive (Integer.class and int share one
	 * parser), to a parser from String, with String mapped to itself. A new map is built on each
	 * call. A field of any other type, such as char, makes read fail before the file is opened.
	 */
	private static <E> Map<Class<?>, Function<String, Object>>
	getConverterMap()
	{
		Map<Class<?>, Function<String, Object>> convertersMap = new HashMap<>();
		Function<String, Object> booleanFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				// Boolean.parseBoolean never throws: any text other than "true" in any letter case
				// gives false.
				return Boolean.parseBoolean(t);
			}
		};
		convertersMap.put(Boolean.class, booleanFunc);
		convertersMap.put(Boolean.TYPE, booleanFunc);
		
		Function<String, Object> byteFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				// The numeric parsers throw NumberFormatException, a kind of
				// IllegalArgumentException, on text such as "12a" or "". parseTokens turns that
				// into an IOException naming the line and column.
				return Byte.parseByte(t);
			}
		};
		convertersMap.put(Byte.class, byteFunc);
		convertersMap.put(Byte.TYPE, byteFunc);
		
		Function<String, Object> shortFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return Short.parseShort(t);
			}
		};
		convertersMap.put(Short.class, shortFunc);
		convertersMap.put(Short.TYPE, shortFunc);
		
		Function<String, Object> integerFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return Integer.parseInt(t);
			}
		};
		convertersMap.put(Integer.class, integerFunc);
		convertersMap.put(Integer.TYPE, integerFunc);
		
		Function<String, Object> longFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return Long.parseLong(t);
			}
		};
		convertersMap.put(Long.class, longFunc);
		convertersMap.put(Long.TYPE, longFunc);
		
		Function<String, Object> floatFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return Float.parseFloat(t);
			}
		};
		convertersMap.put(Float.class, floatFunc);
		convertersMap.put(Float.TYPE, floatFunc);
		
		Function<String, Object> doubleFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return Double.parseDouble(t);
			}
		};
		convertersMap.put(Double.class, doubleFunc);
		convertersMap.put(Double.TYPE, doubleFunc);
		
		Function<String, Object> stringFunc = new Function<String, Object>() {@Override
			public Object
			apply(String t) {
				return t;
			}
		};
		convertersMap.put(String.class, stringFunc);

		return convertersMap;
		
	}

	
	/**
	 * Reads the whole file into a list of E. Each line's values are set into whatever
	 * emptySupplier returns, so it should give a new object on every call, or the list holds one
	 * object many times. With ignoreHeaderCase, the header names are compared in lower case.
	 */
	public static <E> List<E>
	read(Class<E> clazz, Supplier<E> emptySupplier, File file, String delimiter, boolean ignoreHeaderCase)
		throws IOException, FileNotFoundException, InvalidAttributesException {
		BufferedReader br = null;
		List<Field> fields = ClassUtils.getFields(clazz);
		
		List<String> fieldNames = ClassUtils.getCsvAnnotationValueOfFields(clazz);

		List<E> list = new ArrayList<>();
		
		// Map for each field class (supported) to String translator.
		Map<Class<?>, Function<String, Object>> converterMap = getConverterMap();
		
		// Unsupported fields.
		List<Field> missingMapsForFields = fields.stream().filter(e -> !converterMap.containsKey(e.getType())).collect(Collectors.toList());
		
		// Every field type needs a parser, and this is checked before the file is opened, so no
		// partial list is ever built.
		if (!missingMapsForFields.isEmpty()) {
			throw new InvalidAttributesException("Missing attributes parser for fields: " + String.join(" ", missingMapsForFields.stream().map(e -> e.getName() + "(" + e.getType().getName() + ")").collect(Collectors.toList())));
		}
		
		long lineNo = 0;
		try {
			br = new BufferedReader(new FileReader(file));
			// The delimiter is a regex for String.split, and trailing empty tokens are kept; an
			// empty file gives a NullPointerException here.
			List<String> fieldArr = Arrays.asList(br.readLine().split(delimiter, -1));
			List<String> fieldArrIgnoreCond;
			
			// Only the copy used for matching is lowercased; fieldArr keeps the original text,
			// which is what gets parsed if the first line turns out to be data.
			if (ignoreHeaderCase) {
				fieldArrIgnoreCond = fieldArr.stream().map(e -> e.toLowerCase()).collect(Collectors.toList());
				fieldNames = fieldNames.stream().map(e -> e.toLowerCase()).collect(Collectors.toList());
			} else {
				fieldArrIgnoreCond = fieldArr;
			}
			
			lineNo++;
			Map<Integer, Pair<Field, Function<String, Object>>> columnIndexToField;
			
			// The first line counts as a header only if every annotated name appears in it; if one
			// name is missing, the line is read as data. Header columns that match no field are
			// ignored.
			if (fieldNames.stream().allMatch(f -> fieldArrIgnoreCond.contains(f))) {
				// Contains all keys
				List<String> dupeFields = fieldNames.stream().filter(fN -> {
					
					// Counts exact matches against the unchanged first-line text; a name that
					// appears twice would leave indexOf choosing only the first column, so it is
					// refused.
					Long count = fieldArr.stream().filter(f -> f.equals(fN)).count();
					return count > 1;
				}).collect(Collectors.toList());
				
				if (!dupeFields.isEmpty()) {
					throw new IOException("First line appears to be a header, but it contains duplicate fields: " +
						String.join(" ", dupeFields.stream().map(s -> "'" + s + "'").collect(Collectors.toList()))
							);
				}
				
				// Keys are column positions: a field whose heading sits in column 3 reads token 3
				// of every line. Collectors.toMap throws IllegalStateException if two fields land
				// on the same index.
				columnIndexToField = fields.stream().collect(Collectors.toMap(f -> {
					// Matching uses the CsvHeading value, lowercased when case is ignored.
					String o = ignoreHeaderCase ? f.getAnnotation(CsvHeading.class).value().toLowerCase() : f.getAnnotation(CsvHeading.class).value();
					int idx = fieldArrIgnoreCond.indexOf(o);
					return idx;
				}, f -> Pair.of(f, converterMap.get(f.getType()))));
			} else {
				// First line is not a header
				columnIndexToField = fields.stream().collect(Collectors.toMap(f -> {
					// Without a header, the nth field takes the nth column, so column order
					// follows the order ClassUtils.getFields returns.
					int idx = fields.indexOf(f);
					return idx;
				}, f -> Pair.of(f, converterMap.get(f.getType()))));

				// The first line is parsed as an ordinary record; if that fails, the IOException
				// wraps the cause together with the first line's text.
				try {
					E e = parseTokens(lineNo, emptySupplier, fieldArr, columnIndexToField);
					list.add(e);
				} catch (IOException e) {
					throw new IOException("Failed to parse first line as an entry or header which should be '" + String.join(delimiter, fieldArrIgnoreCond) + "'", e);
				}
			}
			
			String strLine;
			
			// Each remaining line becomes one record; blank lines are not skipped and are parsed
			// like any other line.
			while ((strLine = br.readLine()) != null) {
				lineNo++;
				List<String> strLineArr = Arrays.asList(strLine.split(delimiter, -1));
				list.add(parseTokens(lineNo, emptySupplier, strLineArr, columnIndexToField));
			}
			
		} finally {
			// Closing in finally releases the file even when a parse error stops the read partway
			// through.
			if (br != null) {
				br.close();
			}
		}
		return list;
	}

	/**
	 * Builds one record: for each mapped column, the token at that index is converted and written
	 * into the field by reflection. A line with fewer tokens than the highest mapped index throws
	 * IndexOutOfBoundsException from get, which is not wrapped.
	 */
	private static <E> E
	parseTokens(
			Long lineNo,
			Supplier<E> emptySupplier,
			List<String> fieldArr,
			Map<Integer, Pair<Field, Function<String, Object>>> columnIndexToField)
		throws IOException {
		E e = emptySupplier.get();
		
		for (Map.Entry<Integer, Pair<Field, Function<String, Object>>> cITF : columnIndexToField.entrySet()) {
			Field field = cITF.getValue().getFirst();
			String tok = fieldArr.get(cITF.getKey());

			try {
				Pair<Field, Function<String, Object>> first = cITF.getValue();
				Function<String, Object> parseFunc = first.getSecond();
				Object object = parseFunc.apply(tok);
				// An IllegalAccessException from Field.set is reported the same way as a parse
				// failure, through the IOException below.
				first.getFirst().set(e, object);
			} 
			catch (IllegalArgumentException | IllegalAccessException e1) {
				// Converts the 0-based key to a 1-based column number, so key 0 becomes column 1,
				// shown as A.
				long delimIndex = cITF.getKey() + 1;
				String excelColumnRef = getExcelColumnRef(delimIndex);
				
				throw new IOException(
					"On line " + lineNo + ", column " + excelColumnRef + "("
					+ delimIndex + "): Could not parse '" + tok + "' as expected field "
					+ field.getAnnotation(CsvHeading.class).value()
					+ "(type=" + field.getType().getSimpleName() + ")"
				); 
			}
		}
		
		return e;
	}

	/**
	 * Turns a 1-based column number into spreadsheet letters, counting in base 26 with no zero
	 * digit.
	 */
	private static String
	getExcelColumnRef(long delimIndex) {
		long lettersInAlphabet = 26;
		long charCode = 65;
		
		String ref = "";

		// 1-based column number to letters: 1 -> A, 26 -> Z, 27 -> AA
		while(delimIndex > 0) {
			// Decrementing first makes each digit run from 0 to 25. For 28: it becomes 27, the
			// remainder 1 gives B and the quotient is 1; then 1 becomes 0, giving A, for AB.
			--delimIndex;
			long div = delimIndex / lettersInAlphabet;
			long rem = delimIndex % lettersInAlphabet;
			
			ref = new Character((char) (charCode + rem)) + ref;
			delimIndex = div;
		}
		
		// Zero or a negative number gives an empty string.
		return ref;
	}


}
