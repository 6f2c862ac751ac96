/*
 * Switches for what a recorded exchange keeps. The defaults leave out cookie headers and the
 * remote address.
 */
package galrilio.framework.core.web.exchanges;

import java.util.EnumSet;
import java.util.Set;

public enum Include {

	REQUEST_HEADERS, RESPONSE_HEADERS, COOKIE_HEADERS, REMOTE_ADDRESS, TIME_TAKEN;

	public static Set<Include> defaultIncludes() {
		return EnumSet.of(REQUEST_HEADERS, RESPONSE_HEADERS, TIME_TAKEN);
	}
}
