/*
 * Contract for deciding which request paths are recorded and for taking exchanges.
 */
package galrilio.framework.core.web.exchanges;

public interface HttpExchangeRepository {

	boolean isUrlPattern(String url);

	void add(GalrilioHttpExchange galrilioHttpExchange);

}
