/*
 * split treats each character of the delimiter as a separator, trims the tokens and drops empty
 * ones. isEmpty is true for null or a zero-length string.
 */
package galrilio.framework.utils;

import org.springframework.util.StringUtils;

public class GalrilioStringUtils {

	public static String[] split(String str, String delimiter) {
		return StringUtils.tokenizeToStringArray(str, delimiter);
	}

	public static boolean isEmpty(String str) {
		return !StringUtils.hasLength(str);
	}
}
