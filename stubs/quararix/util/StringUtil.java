// Stand-in for the Quararix platform's string helpers and language values (language.properties beside it).
package quararix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Properties language = new Properties();
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

	static {
		try (Reader reader = new InputStreamReader(StringUtil.class.getResourceAsStream("language.properties"), StandardCharsets.UTF_8)) {
			language.load(reader);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String replace(String s, String from, String to) {
		return s == null || isNullOrEmpty(from) ? s : s.replace(from, to);
	}

	public static List<String> split(String s, String separator) {
		List<String> result = new ArrayList<String>();
		if (s == null)
			return result;
		int start = 0;
		for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + separator.length())
			result.add(s.substring(start, i));
		result.add(s.substring(start));
		return result;
	}

	public static String readFromStream(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(charset);
	}

	public static String getLanguageValue(String key) {
		return language.getProperty(key, key);
	}

	public static String replaceLanguage(String s, Locale locale) {
		if (s == null)
			return null;
		Matcher m = PLACEHOLDER.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(language.getProperty(m.group(1), m.group())));
		m.appendTail(sb);
		return sb.toString();
	}
}
