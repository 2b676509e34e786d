package com.evlarix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class StringUtil {

	public static final String TAB = "\t";
	public static final String CR = 
			System.getProperty("os.name").startsWith("Windows") ? "" : "\r";
	
	/** File Separator - ASCII 0x1C */
	public static final Character FS = new Character('\u001C');

	/** Group Separator - ASCII 0x1D */
	public static final Character GS = new Character('\u001D');

	/** Record Separator - ASCII 0x1E */
	public static final Character RS = new Character('\u001E');

	/** Unit Separator - ASCII 0x1F */
	public static final Character US = new Character('\u001F');
	
	public static final String ASCII_FILE_SEPARATOR = FS.toString();
	public static final String ASCII_GROUP_SEPARATOR = GS.toString();
	public static final String ASCII_RECORD_SEPARATOR = RS.toString();
	public static final String ASCII_UNIT_SEPARATOR = US.toString();
	
	
	public static String stringOf(char ch, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < count; ++i) {
			sb.append(ch);
		}
		return sb.toString();
	}

	public static final double EPSILON = 1e-10;
	
	/**
	 * Check if it is an integral number and convert accordingly.
	 * @param numvalue
	 * @return
	 */
	public static String doubleToString(double numvalue) {
		return doubleToString(numvalue, EPSILON);
	}
	
	
	public static String doubleToString(double numvalue, double epsilon) {
		double integralPart = Math.floor(numvalue);
		if (numvalue < 0) {
			integralPart = Math.ceil(numvalue); // -ve numbers
		}
		
		double fraction = integralPart - numvalue;
		if (Math.abs(fraction) < epsilon) {
			// integral
			return new BigDecimal(integralPart).toPlainString();
		}

		return Double.toString(numvalue);
	}
	
	public static String getStacktraceAsString(Throwable throwable) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		throwable.printStackTrace(ps);
		try {
			baos.close();
		}
		catch (IOException ignore) {
		}
		return baos.toString();
	}
	
	public static String doubleUpSingleQuote(String s) {
		String result = s;
		if (result.indexOf('\'') >= 0) {
			result = result.replaceAll("'", "''");
		}
		return result;
	}
	
  private static final Pattern DIGITS_ONLY = Pattern.compile("^\\d+$");
  private static final Pattern NEEDS_QUOTING = Pattern.compile("[\",\n]");

	public static void appendCsvField(StringBuilder sb, String s) {
    if (s != null) {
      if (DIGITS_ONLY.matcher(s).matches()) {
        sb.append("=\"").append(s).append('"');
      }
      else {
        Matcher m = NEEDS_QUOTING.matcher(s);
        if (m.find()) {
          sb.append('"').append(doubleUpDoubleQuote(s)).append('"');
        }
        else {
          sb.append(s);
        }
      }
    }
  }
	
  public static <T>
  String toCsvString(Iterable<? extends T> values, Function<T, String> objToString) {
    StringBuilder sb = new StringBuilder();
    String sep = "";
    for (T value : values) {
      sb.append(sep);
      if (value != null) {
        String s = objToString.apply(value);
        appendCsvField(sb, s);
      }
      sep = ",";
    }
    return sb.toString();
  }

  public static String toCsvString(Iterable<?> values) {
    return toCsvString(values, Object::toString);
  }

	public static String doubleUpDoubleQuote(String s) {
		String result = s;
		if (result.indexOf('"') >= 0) {
			result = result.replaceAll("\"", "\"\"");
		}
		return result;
	}
	
	/** SQL wildcards are % and _ */
	public static boolean containsSqlWildcard(String candidate){
		return candidate.indexOf("%") >= 0 || candidate.indexOf("_") >= 0;
	}
	
	/**
	 *  Here I am assuming that containsSqlWildcardAndSafe()
	 * can determine if the input string contains the SQL wildcards or not. 
	 * To my knowledge, SQL wild card is %, and _
	 * 
	 *  if it contains wild card, then our query should use
	 *  " LIKE ";
	 *  otherwise, we are safe to use "=" sign in  our query.   
	 * @param valueInMySQLTable
	 * @return
	 */
	public static String constructEqualsOrLikePhrase( String valueInMySQLTable) {
		if (containsSqlWildcardAndSafe(valueInMySQLTable)) {
			return " LIKE " +  "'"+com.evlarix.util.StringUtil.doubleUpSingleQuote(valueInMySQLTable)+"'";
		}else { 
			// safe to use '=' 
			return " = " + "'"+com.evlarix.util.StringUtil.doubleUpSingleQuote(valueInMySQLTable)+"'";
		}
		
	}
	
	/**
	 * Returns true if the candidate contains an SQL wildcard and
	 * is not made up only of wildcards and blanks.
	 * 
	 * @param candidate
	 * @return
	 */
	public static boolean containsSqlWildcardAndSafe(String candidate){
		return containsSqlWildcard(candidate) && !isOnlySqlWildcardsOrBlank(candidate);
	}
	
	/** Returns true if the candidate contains nothing but SQL wildcards and spaces.
	 */
	public static boolean isOnlySqlWildcardsOrBlank(String candidate){

		String compared = candidate.replaceAll("[%_ ]*", "");
		return compared.length() <= 0; 
	}
	
	private static long EXCEL_DATE_0 = -2209111200000L;
	
	@Deprecated
	public static Date toExcelDate(double excelNumber) {
		int days   = (int) Math.floor(excelNumber);
		double subday = (excelNumber - days);
		
		Calendar c = Calendar.getInstance();
		
		c.setTimeInMillis(EXCEL_DATE_0);
		c.add(Calendar.DAY_OF_YEAR, days-1);
		int millis = (int) (subday * 24 * 60 * 60 * 1000);
		c.add(Calendar.MILLISECOND, millis);
		
		Date dt = c.getTime();
		return dt;
	}
	
	public static String htmlEscapeOrNbsp(String s) {
		if (s == null)
			return "&nbsp;";
		
		s = htmlEscape(s);
		if (s.length() <= 0)
			return "&nbsp;";
		
		return s;
	}

	public static String htmlEscape(String s) {
		if (s == null)
			return "";
		
		String res;

		res = s;
		res = res.replaceAll("&",  "&amp;");
		res = res.replaceAll("\"", "&quot;");
		res = res.replaceAll("<",  "&lt;");
		res = res.replaceAll(">",  "&gt;");

		return res;
	}
	
	/**
	 * Return a copy of the given string without any characters that are
	 * illegal in an XML document.
	 * 
	 * @param s - the input String
	 * 
	 * @return the input if no chars were invalid, otherwise the stripped String
	 * 
	 * 
	 * Valid Characters:
Legal characters are   tab   carriage return   line feed   #x20 to #xD7FF   #xE000 to #xFFFD   #x10000 to #x10FFFF 
	 */
	public static String stripInvalidXmlCharacters(String s) {
		int nChars = s == null ? 0 : s.length();
		if (nChars <= 0) {
			return "";
		}
		
		boolean anyFound = false;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nChars; ++i) {
			char ch = s.charAt(i);
			// Acceptable chars
			if (ch == 0x09 || ch == 0x0A || ch == 0x0D) {
				sb.append(ch);
			}
			else if (ch >= 0x20 && ch <= 0xD7FF) {
				sb.append(ch);
			}
			else if (ch >= 0xE000 && ch <= 0xFFFD) {
				sb.append(ch);
			}
			else if (ch >= 0x10000 && ch <= 0x10FFFF) {
				sb.append(ch);
			}
			else {
				anyFound = true;
			}
		}
		
		if (! anyFound) {
			return s;
		}
		return sb.toString();
	}
	
	public static boolean containsInvalidXmlCharacter(String s) {
		int nChars = s == null ? 0 : s.length();
		boolean result = false;
		if (nChars > 0) {
			for (int i = 0; i < nChars; ++i) {
				char ch = s.charAt(i);
				// Acceptable chars
				if (ch == 0x09 || ch == 0x0A || ch == 0x0D) {
					// ok
				}
				else if (ch >= 0x20 && ch <= 0xD7FF) {
					// ok
				}
				else if (ch >= 0xE000 && ch <= 0xFFFD) {
					// ok
				}
				else if (ch >= 0x10000 && ch <= 0x10FFFF) {
					// ok
				}
				else {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	
	/**
	 * Takes the string and escapes the special characters in it.
	 *
	 * @param str String to be escaped
	 * @return Escaped representation of the string
	 */
	public static String escapeXml(String str) {

		if (str == null)
			return "";

		StringBuilder sb = new StringBuilder();

		for(char c: str.toCharArray()) {
			switch(c) {
			case '\n':
			case '\r':
				sb.append(c);
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				if(c >= ' ' && c <= '~') {
					sb.append(c);
				} else {
					int ich = (int) c;
					sb.append("&#").append(ich).append(';');
				}
			}
		}

		String s = sb.toString();
		return s;
	}

	public static String replaceString(String text, String repl, String with) {
		return replaceString(text, repl, with, -1);
	}

	/**
	 * <p>Replaces a String with another String inside a larger String, for
	 * the first <code>max</code> values of the search String.</p>
	 *
	 * <p>A <code>null</code> text passed to this method is a no-op.</p>
	 *
	 * <pre>
	 * replaceString(null, *, *, *)         = null
	 * replaceString("abaa", "a", "", -1)   = "b"
	 * replaceString("abaa", "a", "z", 1)   = "zbaa"
	 * replaceString("abaa", "a", "z", 2)   = "zbza"
	 * replaceString("abaa", "a", "z", -1)  = "zbzz"
	 * </pre>
	 *
	 * @param text  text to search and replace in, may be null
	 * @param repl  the String to search for
	 * @param with  the String to replace with
	 * @param max   maximum number of values to replace, or <code>-1</code> if no maximum
	 * @return the text with any replacements processed,
	 *  <code>null</code> if null String input
	 */
	public static String replaceString(String text, String repl, String with, int max) {
		if (text == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(text.length());
		int start = 0;
		int end = 0;
		while ((end = text.indexOf(repl, start)) != -1) {
			buffer.append(text.substring(start, end)).append(with);
			start = end + repl.length();
			if (--max == 0) {
				break;
			}
		}
		buffer.append(text.substring(start));
		return buffer.toString();
	}

	public static String leftmost(String input, int len) {
		if (input.length() <= len) {
			return input;
		}
		return input.substring(0, len);
	}
	
	public static String rightmost(String input, int len) {
		if (len <= 0) {
			return input;
		}
		
		if (input.length() <= len) {
			return input;
		}

		return input.substring(input.length() - len);
	}

	/**
	 * Replace control chars with space.
	 * 
	 * @param input
	 * @return
	 */
	public static String controlCharsToSpace(String input) {
		return input.replaceAll("[\u0001-\u001F]", " ");
	}
	
	public static String substringBefore(String input, String sub) {
		int pos = input.indexOf(sub);
		if (pos < 0) {
			return input;
		}
		return input.substring(0, pos);
	}
	
	public static String substringAfter(String input, String sub) {
		int pos = input.indexOf(sub);
		if (pos < 0) {
			return "";
		}
		return input.substring(pos + sub.length());
	}
	
	/**
	 * Returns the specified substring, or an empty string
	 * if <code>startPos</code> is beyond the end.
	 * @param token the full String
	 * @param startPos where to start
	 * @param length how many characters
	 * @return the portion of <code>token</code> if
	 * available
	 */
	public static String safeSubstring(String token, int startPos, int length) {
		int tokenLength = token.length();
		if (startPos >= tokenLength){
			return ""; 
		}
		int endPos = startPos + length;
		if (endPos > tokenLength){
			endPos = tokenLength;
		}
		return token.substring(startPos, endPos);
	}
	
	/**
	 * Returns the specified substring, or an empty string
	 * if <code>startPos</code> is beyond the end.
	 * @param token the full String
	 * @param startPos where to start
	 * @return the portion of <code>token</code> if
	 * available
	 */
	public static String safeSubstring(String token, int startPos) {
		int tokenLength = token.length();
		if (startPos >= tokenLength){
			return ""; 
		}
		return token.substring(startPos);
	}
	
	public static boolean safeEquals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}
	
	public static boolean safeEqualsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}


	public static final String dotted_quad    = "[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}";
	public static final String multiple_word_or_dot = "[-\\p{Alnum}_.]+";
	public static final String CORE_EMAIL_ADDRESS_REGEX_STRING = "(" +
		multiple_word_or_dot+
		")@(" +
		dotted_quad + "|" + multiple_word_or_dot +
		")";
	
	public static Pattern emailAddressPattern =
		Pattern.compile("^" + CORE_EMAIL_ADDRESS_REGEX_STRING + "$");
	
	/**
	 * Returns an array containing [USERNAME, HOST] or
	 * null if the <code>input</code> does not look like an
	 * EmailAddress.
	 */
	public static String[] getEmailAddressParts(String input) {
		String[] result = null;
		if (input != null) {
			Matcher m = emailAddressPattern.matcher(input);
			if (m.matches()) {
				result = new String[] { m.group(1), m.group(2) };
			}
		}
		return result;
	}
	
	/**
	 * Fills <code>parts</code> with [USERNAME, HOST].
	 * Returns <code>false</code> if the input does not
	 * look like an email address.
	 */
	public static  boolean getEmailAddressParts(String input, String[] parts) {
		boolean result = false;
		if (input != null) {
			Matcher m = emailAddressPattern.matcher(input);
			if (m.matches()) {
				parts[0] = m.group(1);
				parts[1] = m.group(2);
				result = true;
			}
		}
		return result;
	}
	
	
	public static String prefixWithDefiniteArticle(String input) {
		// TODO generalise for cases of 'h'
		
		if (input == null || input.length() <= 0) {
			return input;
		}
		
		StringBuilder sb = new StringBuilder("a");
		if ("AEIOUH".indexOf(input.substring(0, 1).toUpperCase()) >= 0) {
			sb.append("n");
		}
		sb.append(' ').append(input);
		return sb.toString();
	}
	
	/**
	 * Get the suffix, in lowercase, of the given filename.
	 * 
	 * @param path
	 * @return
	 * @throws IllegalArgumentException if no suffix.
	 */
	public static String getLowercaseSuffix(String path) 
	throws IllegalArgumentException
	{
		String infileSuffix = path.toLowerCase();
		int pos = infileSuffix.lastIndexOf('.');
		if (pos <= 0) {
			throw new IllegalArgumentException("No suffix in filename " + path);
		}
		infileSuffix = infileSuffix.substring(pos);
		
		return infileSuffix;
	}
	
	public static final Set<String> DEFAULT_TEXT_SUFFIXES;
	static {
		Set<String> tmp = new HashSet<String>();
		tmp.add(".txt");
		tmp.add(".csv");
		tmp.add(".tsv");
		DEFAULT_TEXT_SUFFIXES = Collections.unmodifiableSet(tmp);
	}
	
	/** 
	 * @param suffix - suffix to check, including the leading "." --- however there is no
	 * validation that the "." is present
	 * */
	public static boolean isTextSuffix(String suffix) {
		return DEFAULT_TEXT_SUFFIXES.contains(suffix.toLowerCase());
	}
	
	// Building blocks of the (incomplete) UTF-8 e-mail address regex below
	private static final String QUOTED_TEXT = "(?:\\x22?\\x5C[\\x00-\\x7E]\\x22?)";
	private static final String ESCAPED_QUOTE = "(?:\\x22?[^\\x5C\\x22]\\x22?)";
	private static final String VISIBLE_NOT_PUNCT = "\\x21\\x23-\\x27\\x2a\\x2b\\x2d\\x2f-\\x39\\x3d\\x3f\\x5e-\\x7e";
	private static final String ALL_EXCEPT_CRLF_OR_SPACE = "\\x01-\\x08\\x0b\\x0c\\x0e-\\x1f\\x21\\x23-\\x5b\\x5d-\\x7f";

	public static final String UTF8_EMAIL_ADDRESS_REGEX_STRING_INCOMPLETE =
		"^(?!(?:" + QUOTED_TEXT + "|" + ESCAPED_QUOTE + "){255,})"
		+ "(?!(?:" + QUOTED_TEXT + "|" + ESCAPED_QUOTE + "){65,}@)"
		+ "(?:(?:[" + VISIBLE_NOT_PUNCT + "]+)|(?:\\x22(?:[" + ALL_EXCEPT_CRLF_OR_SPACE + "]|(?:\\x5c[\\x00-\\x7f))*\\x22))"
		+ "(?:\\.(?:(?:[" + VISIBLE_NOT_PUNCT + "]+)|(?:\\x22(?:[" + ALL_EXCEPT_CRLF_OR_SPACE + "]|?:\\x5c[\\x00-\\x7f]))*\\x22)))*"
		+ "@(?:(?:(?!.*([^.]{64,})(?:(?:(?:xn--)?[a-z0-9]+(?:-[a-z0-9]+)*\\.){1,126}){1,}(?:(?:[a-z][a-z0-9]*)|(?:(?:xn--)[a-z0-9]+))(?";
	
	public static String[] splitCsvFields(String line, String delim, String quote) {
		if (line.indexOf(quote) < 0) {
			// simple case with no quoted strings, no escaped quotes
			return line.split(Pattern.quote(delim), -1);
		}
		else {
			return splitCsvLine(line, delim.charAt(0), quote.charAt(0));
		}
	}
	
	public static String underscoreToCamel(String input) {
		// collapse doubled underscores
		String[] parts = input.replaceAll("__", "_").split("_", -1);
		
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() <= 0) {
				// first part is kept as is
				sb.append(p);
			}
			else {
				// others are Camel Cased
				sb.append(StringUtil.capitaliseFirstChar(p));
			}
		}
		return sb.toString();
	}
	
	public static String camelToUnderscore(String input) {
		StringBuilder sb = new StringBuilder();
		for (char ch : input.toCharArray()) {
			if (Character.isUpperCase(ch)) {
				if (sb.length() > 0) {
					sb.append('_');
				}
				ch = Character.toLowerCase(ch);
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
	public static String capitaliseFirstChar(String input) {
		if (input == null || input.length() <= 0) {
			return "";
		}
		if (input.length() < 2) {
			return input.toUpperCase();
		}
		
		return input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1);
	}
	
	public static String lowcaseFirstChar(String input) {
		if (input == null || input.length() <= 0) {
			return "";
		}
		if (input.length() < 2) {
			return input.toLowerCase();
		}
		
		return input.substring(0, 1).toLowerCase() + input.substring(1);
	}

	/**
	 * Try our best to split a fieldname up into words. 
	 * @param fieldName
	 * @return List of Words
	 */
	public static List<String> splitIntoCamelCaseWords(String fieldName) {
		List<String> outwords = new ArrayList<String>();
		if (fieldName.contains("_")) {
			boolean mixedCaseInput = ! fieldName.equals(fieldName.toLowerCase()) &&
					! fieldName.equals(fieldName.toUpperCase());
			String[] parts = fieldName.split("_", -1);
			for (String p : parts) {
				p = p.trim();
				if (p.length() > 0) {
					if (mixedCaseInput) {
						if (p.equals(p.toUpperCase())) {
							outwords.add(p);
						}
						else {
							outwords.add(StringUtil.capitaliseFirstChar(p.toLowerCase()));
						}
					}
					else {
						outwords.add(StringUtil.capitaliseFirstChar(p.toLowerCase()));
					}
				}
			}
		}
		else if (fieldName.equals(fieldName.toLowerCase())) {
			outwords.add(StringUtil.capitaliseFirstChar(fieldName));
		}
		else if (fieldName.equals(fieldName.toUpperCase())) {
			// it's all uppercase - probably one (or more) initials 
			if (fieldName.replaceAll("[A-Z]", "").length() == 0) {
				// it's initials
				outwords.add(StringUtil.capitaliseFirstChar(fieldName.toLowerCase()));
			}
			else {
				// add it as one word
				outwords.add(fieldName);
			}
		}
		else {
			StringBuilder word = null;
			boolean lastWasUpper = false;
			for (char ch : fieldName.toCharArray()) {
				boolean thisOneIsUpper = Character.isUpperCase(ch);
				if (thisOneIsUpper && !lastWasUpper) {
					if (word != null) {
						outwords.add(word.toString());
						word = null;
					}
				}
				if (word == null) {
					word = new StringBuilder();
				}
				word.append(ch);
				lastWasUpper = thisOneIsUpper;
			}
			if (word != null) {
				outwords.add(word.toString());
			}
		}
		return outwords;
	}

	public static String mailtoEscape(String input) {
		return urlEscape(input).replaceAll("\\+", "%20");
	}
	
	public static String urlEscape(String input) {
		try {
			return URLEncoder.encode(input, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String escapeQuotes(final String input) {
		String s = input;
		if (input.indexOf('"') >= 0) {
			s = s.replace("\"", "\\\"");
		}
		if (s.indexOf('\'') >= 0) {
			s = s.replace("'", "\\'");
		}
		return s;
	}

	public static List<String> tokeniseCommandLine(String cmdargs) {
		List<String> args = new ArrayList<String>();
		StringBuilder sb = null;
		String endChar = null;
		for (String tok : cmdargs.split(" ")) {
			if (endChar == null) {
				if (tok.startsWith("'")) {
					if (tok.endsWith("'")) {
						args.add(tok.substring(1, tok.length()-1));
					}
					else {
						endChar = "'";
						sb = new StringBuilder(tok.substring(1));
					}
				}
				else if (tok.startsWith("\"")) {
					if (tok.endsWith("\"")) {
						args.add(tok.substring(1, tok.length()-1));
					}
					else {
						endChar = "\"";
						sb = new StringBuilder(tok.substring(1));
					}
				}
				else {
					args.add(tok);
				}
			}
			else {
				sb.append(' ');
				if (tok.endsWith(endChar)) {
					sb.append(tok.substring(0, tok.length()-1));
					args.add(sb.toString());
					endChar = null;
					sb = null;
				}
				else {
					sb.append(tok);
				}
			}
		}
		if (sb != null) {
			args.add(sb.toString());
		}
		return args;
	}

	public static String toXmlIdentifier(String input) {
		return input.replaceAll("[^-A-Za-z0-9_]+", "-");
	}
	
	/**
	 * Check the supplied String to see whether it is
	 * a valid xml identifier. It can only contain:
	 * <ul>
	 * <li>any character for which Character.isJavaIdentifierPart() returns true</li>
	 * <li>hyphen</li>
	 * </ul>
	 * 
	 * @return <code>true</code> it is a valid identifier
	 */
	public static boolean isValidXmlIdentifier(CharSequence sequence) {
		int i = sequence.length();
		while (--i >= 0) {
			char ch = sequence.charAt(i);
			if (! (Character.isJavaIdentifierPart(ch) || ch == '-')) {
				return false;
			}
		}
		return true;
	}
	
	public static String[] splitCsvLine(final String line) {
		return splitCsvLine(line, ',', '"');
	}
	
	private static enum SplitState {
		LOOKING_FOR_SEPARATOR,
		IN_QUOTE,
		LOOKING_FOR_SECOND;
	};
	
	/**
	 * Splits a CSV line into individual fields, taking quotes into account.
	 *
	 * @param line - the input line
	 * @param columnSeparator
	 * @param quoteCharacter
	 * @return The fields, with their enclosing quotes removed. Consecutive
	 * quotes are coalesced to a single quote; anything between a closing
	 * quote and the next separator is dropped.
	 */
	public static String[] splitCsvLine(final String line, final char columnSeparator, final char quoteCharacter) {
		if (line.indexOf(quoteCharacter) < 0) {
			// We know we aren't going to have any quoted strings nor escaped quotes
			return line.split(Pattern.quote(Character.toString(columnSeparator)), -1);
		}
		
		List<String> result = new ArrayList<String>();
		final int lineLength = line.length();
		StringBuilder field = new StringBuilder();
		SplitState state = SplitState.LOOKING_FOR_SEPARATOR;

		for (int i = 0; i < lineLength; ++i) {
			char ch = line.charAt(i);
			if (state == SplitState.LOOKING_FOR_SEPARATOR) {
				if (ch == columnSeparator) {
					result.add(field.toString());
					field.setLength(0);
				}
				else if (field.length() == 0 && ch == quoteCharacter) {
					state = SplitState.IN_QUOTE;
				}
				else {
					field.append(ch);
				}
			}
			else if (state == SplitState.IN_QUOTE) {
				if (ch == quoteCharacter) {
					state = SplitState.LOOKING_FOR_SECOND;
				}
				else {
					field.append(ch);
				}
			}
			else if (state == SplitState.LOOKING_FOR_SECOND) {
				if (ch == quoteCharacter) {
					field.append(quoteCharacter);
					state = SplitState.IN_QUOTE;
				}
				else if (ch == columnSeparator) {
					result.add(field.toString());
					field.setLength(0);
					state = SplitState.LOOKING_FOR_SEPARATOR;
				}
			}
		}
		result.add(field.toString());
		return result.toArray(new String[result.size()]) ;
	}

	public static File ensureEndsWithLowcase(File file, String suffix) {
		return new File(ensureEndsWithLowcase(file.getPath(), suffix));
	}
	
	public static String ensureEndsWithLowcase(String path, String suffix) {
		String result = path;
		if (! path.toLowerCase().endsWith(suffix)) {
			result += suffix;
		}
		return result;
	}

	
	public static String longestCommonStem(String s, String t) {
		return longestCommonStem(s, t, 0);
	}

	/** 
	 * 
	 * @param s
	 * @param t
	 * @param startPos - the idx from where to start looking
	 * @return
	 */
	public static String longestCommonStem(String s, String t, int startPos) {
		String result = null;
		if (s != null && t != null && s.length() > 0 && t.length() > 0) {
			if (s.length() <= t.length()) {
				result = computeStem(s, t, startPos);
			}
			else {
				result = computeStem(t, s, startPos);
			}
		}
		return result;
	}
	
	/** 
	 * 
	 * @return the common stem of s and t, where s is the shorter
	 */
	private static String computeStem(String s, String t, int startPos) {
		String result = null;
		int idx = startPos;
		char[] schars = s.toCharArray();
		char[] tchars = t.toCharArray();
		final int slen = schars.length;
		final int tlen = tchars.length;
		while (idx < slen && idx < tlen && schars[idx] == tchars[idx]) {
			++idx;
		}
		result = leftmost(s, idx);
		return result;
	}

	public static String longestCommonTail(String s, String t, int lengthFromRight) {
		String result = null;
		if (s != null && t != null && s.length() > 0 && t.length() > 0) {
			// find the shorter of them
			if (s.length() <= t.length()) {
				result = computeTail(s, t, lengthFromRight);
			}
			else {
				result = computeTail(t, s, lengthFromRight);
			}
		}
		return result;
	}
	
	/**
	 * Returns the "rightmost" portion of <code>s</code>
	 * which matches the "rightmost" portion of <code>t</code>
	 * @param lengthFromRight - the first portion of the tail to check for a match
	 * @return
	 */
	private static String computeTail(String s, String t, int lengthFromRight) {
		String result = null;
		// s.length() is less than or equal to t.length() !
		
		if (s.length() < lengthFromRight || ! rightmost(s, lengthFromRight).equals ( rightmost(t, lengthFromRight) )) {
			// The length isn't suitable or they don't match there
			return result;
		}
		
		
		int matchLength = lengthFromRight;
		int s_idx = s.length() - lengthFromRight;
		int t_idx = t.length() - lengthFromRight;
		for (int nLeftToCheck = s.length() - lengthFromRight; --nLeftToCheck >= 0; ) {
			--s_idx;
			char charAt = s.charAt(s_idx);
			--t_idx;
			if (charAt != t.charAt(t_idx)) {
				break;
			}
			++matchLength;
		}
		
		result = rightmost(s, matchLength);
		return result;
	}

	public static void showBytes(String title, String reference) {
		int n = reference.length();
		System.out.println(title +": "+n);
		byte[] buf = reference.getBytes();
		for (int i= 0; i < n; ++i) {
			System.out.println(buf[i]);
		}
		
	}

	/**
	 * Compare numeric strings that may have leading zeroes (e.g., plot numbers).
	 * Shorter strings sort first; strings of the same length are compared lexically.
	 * 
	 * This means that leading zeros (for numbers) matter here!!! so "007" is not the same as "7"
	 */
	public static int numericCompare(String s1, String s2) {
		if (s1 == null) {
			return (s2 == null) ? 0 : -1;
		}
		else if (s2 == null) {
			return 1;
		}
		
		int diff = s1.length() - s2.length();
		if (diff == 0) {
			diff = s1.compareTo(s2);
		}
		return diff;
	}
	
	public static final Comparator<String> NUMERIC_COMPARATOR = new Comparator<String>(){
		@Override
		public int compare(String s1, String s2) {
			return numericCompare(s1, s2);
		}};
		
	public static String stripQuotes(String s) {
		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	
	public static String trimWhitespace( String candidate ){
		String regex = "^[\\s\u00A0]*(.*[^\\s\u00A0])[\\s\u00A0]*$";
		Pattern pattern = Pattern.compile( regex );
		Matcher m = pattern.matcher( candidate );
		return m.matches() ? m.group(1) : 
			candidate.replaceAll("[\\s\u00A0]","").equals("") ? "" : candidate;
	 	 
	}
	
	/**
	 * Return the supplied string with all the control and non-ASCII characters
	 * replaced by visible representations.
	 * 
	 * @param input
	 * @return
	 */
	public static String fullyVisibleString( String input ){

		StringBuilder sb = new StringBuilder();
		int nextChar;
		int nChars = input.length();
		for (int idx = 0; idx < nChars; idx++) {
			nextChar = input.codePointAt(idx);
			
			if (0x20 <= nextChar && nextChar <= 0x7E) {
				sb.append((char)nextChar);
			}
			else {
				String vis = codePointToVisible.get(nextChar);
				if (vis != null) {
					sb.append(vis);
				}
				else {
					String fmt = nextChar <= 0x7F ? "\\askWithValues%02x" : "\\u%04x";
					sb.append(String.format(fmt, nextChar));
				}
			}
		}
		
		return sb.toString();
	}
	
	private static final Map<Integer,String> codePointToVisible = new HashMap<Integer, String>();
	static {
		codePointToVisible.put(Integer.valueOf(0x09), "\\t");
		codePointToVisible.put(Integer.valueOf(0x0D), "\\r");
		codePointToVisible.put(Integer.valueOf(0x0A), "\\n");
	}
	
	private static final String CRNL_REGEX_STR;
	private static final String CR_NL_TAB_REGEX_STR;
	static {
		CRNL_REGEX_STR = Pattern.quote("\r\n");
		CR_NL_TAB_REGEX_STR = Pattern.quote("\r\n\t");
	}
	
	public static String wrapLongLines(String input, String indent, int maxlineLength) {
		StringBuilder sb = new StringBuilder();
		
		String indentSep = "";
		
		String[] words = input.split("[\\s]+");

		StringBuilder line = new StringBuilder();
		String wdsep = "";
		for (String wd : words) {
			if (line.length() + 1 + wd.length() > maxlineLength) {
				sb.append(indentSep).append(line.toString());
				indentSep = indent;
				line = new StringBuilder(wd);
				wdsep = " ";
			}
			else {
				line.append(wdsep).append(wd);
				wdsep = " ";
			}
		}
		if (line.length() > 0) {
			sb.append(indentSep).append(line.toString());
		}

		return sb.toString();
	}

	public static String constructToolTipText(String input) {
		String ttt = input;
		if (ttt != null && ttt.indexOf(DEL) >= 0) {
			// They gave us line breaks so we need to use HTML
			String[] lines = input.split(DEL);
			if (lines.length > 1) {
				StringBuilder sb = new StringBuilder("<html>");
				String sep = "";
				for (String line : lines) {
					sb.append(sep).append(wrapLongLines(line, "<br>", 80));
					sep = "<br>";
				}
				ttt = sb.toString();
			}
		}
		return ttt;
	}
	
	public static final String DEL = "\u007F";
	
	public static boolean containsOnlyDigits(final CharSequence s) {
		for (int i=0; i<s.length(); ++i) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
	
	public static String wrapWithQuotes(String value) {
		if (value != null && value.length() > 0) {
			return "\"" + value + "\"";
		}
		return value;
	}
	
	public static String removeQuotes(String input) {
		String output = input;
		if (output != null && output.length() > 0) {
			if (output.matches("^\".*\"$")) {
				output = output.substring(1, output.length() - 1);
			}
		}
		return output;
	}

	public static String replaceNewlinesAndTabsWith(String input, String replacement) {
		String output = input;
		if (output != null && (output.indexOf('\n') >= 0 || output.indexOf('\r') >= 0 || output.indexOf('\t') >= 0)) {
			output = output.replaceAll(CRNL_REGEX_STR, replacement);
			output = output.replaceAll("[" + CR_NL_TAB_REGEX_STR + "]+", replacement);
		}
		return output;
	}

	public static String pluralise(int count, String singularNoun, boolean includeCount) {
		StringBuilder sb = new StringBuilder();
		pluralise(sb, count, singularNoun, includeCount);
		return sb.toString();
	}
	
	public static void pluralise(StringBuilder sb, int count, String singularNoun, boolean includeCount) {
		if (includeCount) {
			sb.append(String.format("%,d", count)).append(' ');
		}
		sb.append(singularNoun);
		if (count != 1 && singularNoun.length() > 0) {
			char lastChar = singularNoun.charAt(singularNoun.length()-1);
			if (lastChar == 'y') {
				sb.replace(sb.length()-1, sb.length(), "i");
				sb.append("es");
			}
			else if (lastChar == 'Y') {
				sb.replace(sb.length()-1, sb.length(), "I");
				sb.append("ES");
			}
			else if (lastChar == 's' || lastChar == 'x') {
				sb.append("es");
			}
			else if (lastChar == 'S' || lastChar == 'X') {
				sb.append("ES");
			}
			else {
				if (Character.isUpperCase(lastChar)) {
					sb.append("S");
				}
				else {
					sb.append("s");
				}
			}
		}
	}

	public static String unorderedList(Collection<String> strings) {
		return unorderedList(strings, Function.identity());
	}

	public static String orderedList(Collection<String> strings) {
		return orderedList(strings, Function.identity());
	}

	public static String htmlUnorderedList(String prefix, Collection<String> strings) {
		return htmlList(false, prefix, strings, Function.identity());
	}

	public static String htmlOrderedList(String prefix, Collection<String> strings) {
		return htmlList(true, prefix, strings, Function.identity());
	}

	public static <T> String htmlUnorderedList(String prefix, Collection<T> items, Function<T,String> toString) {
		return htmlList(false, prefix, items, toString);
	}
	public static <T> String htmlOrderedList(String prefix, Collection<T> items, Function<T,String> toString) {
		return htmlList(true, prefix, items, toString);
	}

	public static <T> String orderedList(Collection<T> items, Function<T,String> toString) {
		return items.stream().map(toString).map(StringUtil::htmlEscape)
			.collect(StringUtil.olCollector());
	}
	public static <T> String unorderedList(Collection<T> items, Function<T,String> toString) {
		return items.stream().map(toString).map(StringUtil::htmlEscape)
			.collect(StringUtil.ulCollector());
	}
	
	public static <T> String htmlList(boolean ordered, String prefix, Collection<T> coll, Function<T,String> toString) {
		if (ordered) {
			String wrappedPrefix = htmlEscape(prefix);
			return coll.stream()
					.map(toString).map(StringUtil::htmlEscape)
					.collect(html_olCollector(wrappedPrefix));
		}
		String wrappedPrefix = htmlEscape(prefix);
		return coll.stream()
				.map(toString).map(StringUtil::htmlEscape)
				.collect(html_ulCollector(wrappedPrefix));
	}

	public static Collector<CharSequence, ?, String> html_ulCollector(String prefix) {
		return Collectors.joining("</li><li>", "<HTML>" + htmlEscape(prefix) + "<ul><li>", "</li></ul>");
	}

	public static Collector<CharSequence, ?, String> html_olCollector(String prefix) {
		return Collectors.joining("</li><li>", "<HTML>" + htmlEscape(prefix) + "<ol><li>", "</li></ol>");
	}
	
	public static Collector<CharSequence,?,String> ulCollector() {
		return Collectors.joining("</li><li>", "<ul><li>", "</li></ul>");
	}
	public static Collector<CharSequence,?,String> olCollector() {
		return Collectors.joining("</li><li>", "<ol><li>", "</li></ol>");
	}

	public static final Collector<CharSequence,?,String> UL_Collector = ulCollector();
	public static final Collector<CharSequence,?,String> OL_Collector = olCollector();
}
