package galrilio.framework.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GalrilioJsonUtil {

	/**
	 * Unknown properties are ignored, so stored JSON can be read into a narrower type.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/*
	 * JSON text of the object; a String is taken to be JSON text already
	 */
	public static String ToString(Object object) throws Exception {
		if (object instanceof String) {
			return (String) object;
		}
		return mapper.writeValueAsString(object);
	}

	/*
	 * parses a String as JSON, converts a map or other object
	 */
	public static <T> T getObject(Object object, Class<T> cls) throws Exception {
		if (object instanceof String) {
			return mapper.readValue((String) object, cls);
		}
		return mapper.convertValue(object, cls);
	}
}
