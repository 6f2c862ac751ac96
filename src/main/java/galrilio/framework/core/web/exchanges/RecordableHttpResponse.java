/*
 * Read-only view of a recorded response: its status code and headers.
 */
package galrilio.framework.core.web.exchanges;

import java.util.List;
import java.util.Map;

public interface RecordableHttpResponse {
	int getStatus();
	Map<String, List<String>> getHeaders();
}
