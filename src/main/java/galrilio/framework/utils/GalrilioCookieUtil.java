/*
 * Wraps Spring's WebUtils.getCookie, which returns null when the named cookie is absent, in an
 * Optional so that callers test for presence.
 */
package galrilio.framework.utils;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.springframework.web.util.WebUtils;

public class GalrilioCookieUtil {

	public static Optional<Cookie> getCookie(HttpServletRequest request, String name) {
		return Optional.ofNullable(WebUtils.getCookie(request, name));
	}
}
