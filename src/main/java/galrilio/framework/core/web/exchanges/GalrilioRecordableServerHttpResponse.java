/*
 * Takes a fixed snapshot of a reactive server response at construction: its status code and a copy
 * of its header map. Later changes to the response's status or header map do not show up here.
 */
package galrilio.framework.core.web.exchanges;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpResponse;

class GalrilioRecordableServerHttpResponse implements RecordableHttpResponse {
	private final int status;
	private final Map<String, List<String>> headers;

	GalrilioRecordableServerHttpResponse(ServerHttpResponse response) {
		// A response with no status set yet is recorded as 200.
		this.status = (response.getStatusCode() != null) ? response.getStatusCode().value() : HttpStatus.OK.value();
		this.headers = new LinkedHashMap<>(response.getHeaders());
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
