/*
 * Read-only view of a recorded request: URI, remote address, method and headers.
 */
package galrilio.framework.core.web.exchanges;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface RecordableHttpRequest {
	URI getUri();
	String getRemoteAddress();
	String getMethod();
	Map<String, List<String>> getHeaders();
}
