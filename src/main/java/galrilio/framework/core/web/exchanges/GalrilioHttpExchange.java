/*
 * Built once per request from recordable request and response views, it keeps only what the
 * Include set allows. Time taken and remote address become null when excluded, and header maps
 * become empty. The timestamp, URI, method and status are always kept.
 */
package galrilio.framework.core.web.exchanges;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.springframework.http.HttpHeaders;

/**
 * One recorded exchange; each part is kept only where the Include set asks for it.
 */
@Getter
public class GalrilioHttpExchange {

	private final Instant timestamp;
	private final Request request;
	private final Response response;
	private final Duration timeTaken;

	public GalrilioHttpExchange(Instant timestamp, Duration timeTaken, RecordableHttpRequest request,
			RecordableHttpResponse response, Set<Include> includes) {
		this.timestamp = timestamp;
		this.timeTaken = includes.contains(Include.TIME_TAKEN) ? timeTaken : null;
		// Each side drops its own cookie header, Cookie for the request and Set-Cookie for the
		// response, unless COOKIE_HEADERS is included.
		this.request = new Request(request.getUri(), request.getMethod(),
				includes.contains(Include.REMOTE_ADDRESS) ? request.getRemoteAddress() : null,
				headers(request.getHeaders(), includes.contains(Include.REQUEST_HEADERS), includes, HttpHeaders.COOKIE));
		this.response = new Response(response.getStatus(),
				headers(response.getHeaders(), includes.contains(Include.RESPONSE_HEADERS), includes, HttpHeaders.SET_COOKIE));
	}

	/**
	 * Returns a new insertion-ordered map, which is empty when included is false. The value lists
	 * are put in as given, not copied. The name check ignores case. For example, with the defaults
	 * and request headers Accept and cookie, only Accept is kept.
	 */
	private static Map<String, List<String>> headers(Map<String, List<String>> headers, boolean included,
			Set<Include> includes, String cookieHeader) {
		Map<String, List<String>> kept = new LinkedHashMap<>();
		if (included) {
			headers.forEach((name, values) -> {
				if (includes.contains(Include.COOKIE_HEADERS) || !cookieHeader.equalsIgnoreCase(name)) {
					kept.put(name, values);
				}
			});
		}
		return kept;
	}

	@Getter
	public static class Request {
		private final URI uri;
		private final String method;
		private final String remoteAddress;
		private final Map<String, List<String>> headers;

		Request(URI uri, String method, String remoteAddress, Map<String, List<String>> headers) {
			this.uri = uri;
			this.method = method;
			this.remoteAddress = remoteAddress;
			this.headers = headers;
		}
	}

	@Getter
	public static class Response {
		private final int status;
		private final Map<String, List<String>> headers;

		Response(int status, Map<String, List<String>> headers) {
			this.status = status;
			this.headers = headers;
		}
	}
}
