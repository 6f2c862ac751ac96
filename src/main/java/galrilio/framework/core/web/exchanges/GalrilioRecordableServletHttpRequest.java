/*
 * Takes a snapshot of a servlet request when constructed. It records the URI as Spring's
 * ServletServerHttpRequest builds it, the method, the remote address and every header with all its
 * values.
 */
package galrilio.framework.core.web.exchanges;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.server.ServletServerHttpRequest;

class GalrilioRecordableServletHttpRequest implements RecordableHttpRequest {
	private final URI uri;
	private final String method;
	private final String remoteAddress;
	private final Map<String, List<String>> headers = new LinkedHashMap<>();

	GalrilioRecordableServletHttpRequest(HttpServletRequest request) {
		// ServletServerHttpRequest rebuilds the full URI from the servlet request, query string
		// included.
		this.uri = new ServletServerHttpRequest(request).getURI();
		this.method = request.getMethod();
		this.remoteAddress = request.getRemoteAddr();
		// A header sent several times keeps every value, since each list is gathered from
		// getHeaders(name). The LinkedHashMap keeps the order in which the container lists the
		// names.
		Collections.list(request.getHeaderNames())
				.forEach(name -> this.headers.put(name, Collections.list(request.getHeaders(name))));
	}

	@Override
	public URI getUri() {
		return this.uri;
	}

	@Override
	public String getRemoteAddress() {
		return this.remoteAddress;
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return this.headers;
	}
}
