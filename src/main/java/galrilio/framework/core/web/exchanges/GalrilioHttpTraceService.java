/*
 * Callback that receives each exchange a repository chooses to record.
 */
package galrilio.framework.core.web.exchanges;

public interface GalrilioHttpTraceService {
	public void addTrace(GalrilioHttpExchange exchange);
}
