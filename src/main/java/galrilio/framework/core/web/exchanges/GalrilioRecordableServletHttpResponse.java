/*
 * Takes a snapshot of the response's headers at construction, with each value list as an
 * unmodifiable copy. The status comes from the caller rather than from the response, so the filter
 * can record 500 for a failed chain.
 */
package galrilio.framework.core.web.exchanges;

import jakarta.servlet.http.HttpServletResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GalrilioRecordableServletHttpResponse implements RecordableHttpResponse {
	private final int status;
	private final Map<String, List<String>> headers = new LinkedHashMap<>();

	GalrilioRecordableServletHttpResponse(HttpServletResponse response, int status) {
		this.status = status;
		response.getHeaderNames().forEach(name -> this.headers.put(name, List.copyOf(response.getHeaders(name))));
	}

	@Override
	public int getStatus() {
		return this.status;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return this.headers;
	}
}
