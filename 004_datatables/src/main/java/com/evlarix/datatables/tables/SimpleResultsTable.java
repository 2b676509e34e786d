/*
 * Keeps records in insertion order and can also build records of a class from a delimited text
 * file. read first checks that every field type has a string converter. It then decides whether
 * the first line is a header or data and maps column indexes to fields. Each line is then handed
 * to parseTokens, which fills a fresh supplier instance by reflection. Parse failures name the
 * line and give a spreadsheet-style column letter built by getExcelColumnRef.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.table.elements.CsvHeading;
import com.evlarix.datatables.util.ClassUtils;
import com.evlarix.util.Pair;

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

public class SimpleResultsTable<E> extends ResultsTable<E> {

    public SimpleResultsTable(Class<E> e) {
        super(e);
    }

    /**
     * Package-visible list in insertion order; nothing here sorts it.
     */
    List<E> entries = new ArrayList<>();

    public void addRecord(E e) {
        entries.add(e);
    }

    public void addRecords(Collection<E> e) {
        entries.addAll(e);
    }

    public void visitRecords(Consumer<E> visitor) {
        entries.forEach(e -> visitor.accept(e));
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Stream<E> stream() {
        return entries.stream();
    }

    public int size() {
        return entries.size();
    }

    /**
     * Builds a fresh map from field type to parser. Boolean, byte, short, int, long, float and
     * double each get both a boxed and a primitive key, because Field.getType returns the
     * primitive class for primitive fields. String is the only other type covered. A field of any
     * other type, such as char, makes read throw before the file is opened.
     */
    private static <E> Map<Class<?>, Function<String,Object>> getConverterMap() {
        Map<Class<?>, Function<String,Object>> convertersMap = new HashMap<>();

        Function<String, Object> booleanFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                // Boolean.parseBoolean never throws: any text other than "true" in any case
                // becomes false.
                return Boolean.parseBoolean(t);
            }
        };
        convertersMap.put(Boolean.class, booleanFunc);
        convertersMap.put(boolean.class, booleanFunc);

        Function<String, Object> byteFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                return Byte.parseByte(t);
            }
        };
        convertersMap.put(Byte.class, byteFunc);
        convertersMap.put(byte.class, byteFunc);

        Function<String, Object> shortFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                return Short.parseShort(t);
            }
        };
        convertersMap.put(Short.class, shortFunc);
        convertersMap.put(short.class, shortFunc);

        Function<String, Object> integerFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                // A bad number throws NumberFormatException, a subclass of
                // IllegalArgumentException, so parseTokens catches it and reports the line and
                // column.
                return Integer.parseInt(t);
            }
        };
        convertersMap.put(Integer.class, integerFunc);
        convertersMap.put(int.class, integerFunc);

        Function<String, Object> longFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                return Long.parseLong(t);
            }
        };
        convertersMap.put(Long.class, longFunc);
        convertersMap.put(long.class, longFunc);

        Function<String, Object> floatFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                return Float.parseFloat(t);
            }
        };
        convertersMap.put(Float.class, floatFunc);
        convertersMap.put(float.class, floatFunc);

        Function<String, Object> doubleFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                return Double.parseDouble(t);
            }
        };
        convertersMap.put(Double.class, doubleFunc);
        convertersMap.put(double.class, doubleFunc);

        Function<String, Object> stringFunc = new Function<String, Object>() {
            @Override
            public Object apply(String t) {
                // Text is stored unchanged, including empty cells.
                return t;
            }
        };
        convertersMap.put(String.class, stringFunc);
        return convertersMap;
    }

    /**
     * Parses the header and instantiates type {@code E} objects for each row in the file
     * @param clazz
     * @param emptySupplier   Empty instance of type E which will be overwritten by this method
     * @param file
     * @param delimiter      A regular expression string to ge spat with {@link String#split(String)}
     * @param ignoreHeaderCase   If the headers read for fields look like field names to parse, don't match the cases
     * @return List of parsed records
     * @throws IOException
     * @throws FileNotFoundException
     * @throws InvalidAttributesException Thrown if there aren't parser functions defined for to final type fields defined in E
     */
    @SuppressWarnings("resource")
    static public <E> List<E> read(Class<E> clazz, Supplier<E> emptySupplier, File file, String delimiter, boolean ignoreHeaderCase)
            throws IOException, FileNotFoundException, InvalidAttributesException
    {
        BufferedReader br = null;
        List<Field> fields = ClassUtils.getFields(clazz);
        List<String> fieldNames = ClassUtils.getCsvAnnotationValueOfFields(clazz);
        List<E> list = new ArrayList<>();
        Map<Class<?>, Function<String, Object>> converterMap = getConverterMap();
        // Every field's declared type needs a converter. The exception lists each field that lacks
        // one as name(type).
        List<Field> missingMapsForFields = fields.stream().filter(e -> !converterMap.containsKey(e.getType())).collect(Collectors.toList());
        if (!missingMapsForFields.isEmpty())
            throw new InvalidAttributesException("Missing attributes parser for fields: ".concat(
                    String.join(" ", missingMapsForFields.stream().map((e) -> e.getName().concat("(").concat(e.getType().getName()).concat(")")).collect(Collectors.toList()))
            ));

        long lineNo = 0;
        try {
            br = new BufferedReader(new FileReader(file));
            List<String> possibleHeaderTokens,
                    possibleHeaderTokensIgnoreCond;

            Map<Integer, Pair<Field, Function<String, Object>>> columnIndexToField;

            //read header
            possibleHeaderTokens = Arrays.asList(br.readLine().split(delimiter, -1));
            // When ignoring case, both the first-line tokens and the field names are lowercased
            // for matching. The original tokens are kept in case the line has to be parsed as
            // data.
            if (ignoreHeaderCase) {
                possibleHeaderTokensIgnoreCond = possibleHeaderTokens.stream().map((e) -> e.toLowerCase()).collect(Collectors.toList());
                fieldNames = fieldNames.stream().map((e) -> e.toLowerCase()).collect(Collectors.toList());
            } else {
                possibleHeaderTokensIgnoreCond = possibleHeaderTokens;
            }

            lineNo++;

            // The first line counts as a header only if every field name appears among its tokens.
            // Otherwise it is parsed as a record, and columns map to fields by position in the
            // field list. For example, fields [a, b] map column 0 to a and column 1 to b. Any
            // extra columns are ignored.
            if (!fieldNames.stream().allMatch(f -> possibleHeaderTokensIgnoreCond.contains(f))) {
               //not a header, create a mapping of column number to fields in E
               columnIndexToField = fields.stream().collect(Collectors.toMap((f) -> fields.indexOf(f),
                       (f) -> Pair.of(f, converterMap.get(f.getType()))));

               //crudely parse first line as entry in E
               try {
                   // Parsed with the case-preserving tokens, so string fields keep their original
                   // text.
                   E e = parseTokens(lineNo, emptySupplier, possibleHeaderTokens, columnIndexToField);
                   list.add(e);
               } catch (IOException e) {
                   throw new IOException("Failed to parse first line as an entry or header which should be '".concat(String.join(delimiter, possibleHeaderTokensIgnoreCond)).concat("'"), e);
               }
            } else {
                // Counts how often each field name appears among the header tokens. Any name seen
                // more than once rejects the file, because indexOf would only find its first
                // position.
                List<String> dupeFields = fieldNames.stream().filter(fN -> {
                    Long count = possibleHeaderTokens.stream().filter((f) -> f.equals(fN)).count();

                    return count > 1;
                }).collect(Collectors.toList());

                if(!dupeFields.isEmpty())
                    throw new IOException("First line appears to be a header, but it contains duplicate fields: "
                        .concat(String.join(" ", dupeFields.stream().map((s) -> "'".concat(s).concat("'")).collect(Collectors.toList()))));

                // In header mode, each field maps to the position of its CsvHeading value in the
                // header, so the file's column order may differ from the field order. Example:
                // header "b,a" with fields a, b gives 1→a and 0→b. If two fields resolve to the
                // same index, Collectors.toMap throws IllegalStateException.
                columnIndexToField = fields.stream().collect(Collectors.<Field, Integer,
                        Pair<Field, Function<String, Object>>>toMap((f) -> {
                            // With case ignored the annotation value is matched in lower case.
                            String o = ignoreHeaderCase ? f.getAnnotation(CsvHeading.class).value().toLowerCase() : f.getAnnotation(CsvHeading.class).value();
                            int idx = possibleHeaderTokensIgnoreCond.indexOf(o);

                            return idx;
                        }, (f) -> Pair.of(f, converterMap.get(f.getType()))));
            }

            String strLine;
            //Read File Line By Line
            while ((strLine = br.readLine()) != null)   {
                lineNo++;
                // Lines are split with a regular expression and trailing empty tokens are kept,
                // so a row whose last columns are empty still has a token for each column.
                List<String> strLineArr = Arrays.asList(strLine.split(delimiter, -1));
                // Each remaining line becomes one record, split with the same regular expression
                // and keeping trailing empty tokens.
                list.add(parseTokens(lineNo, emptySupplier, strLineArr, columnIndexToField));
            }
        } finally {
            // The reader is closed even when parsing throws; the exception still propagates.
            if (br != null) {
                br.close();
            }
        }

        // Records come back in file order, including the first line when it was data rather than a
        // header.
        return list;
    }

    /**
     * Generic method used inside {@link #read(Class, Supplier, File, String, boolean)} to parse a single line
     * @param lineNo
     * @param emptySupplier
     * @param tokens
     * @param columnIndexToField
     * @return
     * @throws IOException
     */
    static private <E> E parseTokens(Long lineNo, Supplier<E> emptySupplier, List<String> tokens,
            Map<Integer, Pair<Field, Function<String, Object>>> columnIndexToField) throws IOException {
        // A new object is requested for every row. If the supplier returned the same instance each
        // time, every list entry would be that one object holding the last row's values.
        E e = emptySupplier.get();
        for (Map.Entry<Integer, Pair<Field, Function<String, Object>>> cITF : columnIndexToField.entrySet()) {
            Field field = cITF.getValue().getFirst();
            // A row with fewer tokens than a mapped column index makes List.get throw
            // IndexOutOfBoundsException, which the catch below does not wrap.
            String tok = tokens.get(cITF.getKey());
            //set field value in instance
            try {
                Pair<Field, Function<String, Object>> first = cITF.getValue();
                Function<String, Object> parseFunc = first.getSecond();

                Object object = parseFunc.apply(tok);
                // Field.set throws IllegalAccessException for an inaccessible field and
                // IllegalArgumentException for a type mismatch. Both are reported like a parse
                // failure.
                first.getFirst().set(e, object);
            } catch (IllegalArgumentException | IllegalAccessException e1) {
                // Converts the zero-based key to the 1-based column number shown in the message.
                // Key 0 gives A(1); key 27 gives AB(28).
                long delimIndex = cITF.getKey() + 1l;
                String excelColumnRef = getExcelColumnRef(delimIndex);
                throw new IOException("On line " + lineNo + ", column " + excelColumnRef + "(" + delimIndex
                        + "): Could not parse '" + tok + "' as expected field "
                        + field.getAnnotation(CsvHeading.class).value() + "(type=" + field.getType().getSimpleName()
                        + ")");
            }
        }

        return e;
    }


    /**
     * Turns a 1-based column number into letters in bijective base 26: 1→A, 26→Z, 27→AA, 28→AB.
     */
    private static String getExcelColumnRef(long delimIndex) {
        long lettersInAlphabet = 26l;
        delimIndex -= 1;  //decrement since we want zero indexing
        String ref = "";
        // An input of 0 drops below zero at once and returns an empty string; parseTokens always
        // passes at least 1.
        while (delimIndex >= 0) {
            long div = delimIndex / lettersInAlphabet;
            long rem = (delimIndex % lettersInAlphabet);

            // 65 is the code of 'A', so a remainder of 0–25 maps to A–Z. Each new letter is
            // prepended, building the reference from right to left.
            ref = new Character((char) (65l + rem)) + ref;
            // Subtracting one after the division accounts for the missing zero digit, so Z is
            // followed by AA. Trace for 28: 27 gives remainder 1 → B and next value 0, then
            // remainder 0 → A, giving AB.
            delimIndex = div - 1;
        }

        return ref;
    }
}
