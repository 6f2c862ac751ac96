package galrilio.framework.utils;

import java.util.Arrays;

public class GalrilioStringUtils {

	public static String[] split(String str, String delimiter) {
		if (isEmpty(str)) {
			return new String[0];
		}
		return Arrays.stream(str.split(delimiter)).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
