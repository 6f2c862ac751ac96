/*
 * Filters recorded HTTP exchanges by request path and sends the matching ones to a trace service.
 * add checks the request URI's path with isUrlPattern, then hands the exchange to the service if
 * one was set. Any exception from the service is printed and swallowed, so add never throws it.
 */
package galrilio.framework.core.web.exchanges;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.scheduling.annotation.Async;
import org.springframework.util.PatternMatchUtils;

public class GalrilioHttpExchangeRepository implements HttpExchangeRepository {
	private Set<String> urlPatterns = new LinkedHashSet<>();
	private GalrilioHttpTraceService service;

	public GalrilioHttpExchangeRepository(String... patterns) {
		Collections.addAll(this.urlPatterns, patterns);
	}
	
	public GalrilioHttpExchangeRepository(GalrilioHttpTraceService service) {
		this.service = service;
	}
	
	public GalrilioHttpExchangeRepository(GalrilioHttpTraceService service, String... patterns) {
		this.service = service;
		Collections.addAll(this.urlPatterns, patterns);
	}

	@Async
	@Override
	public void add(GalrilioHttpExchange exchange) {
		if (this.isUrlPattern(exchange.getRequest().getUri().getPath())) {
			try{
				if(service != null)
					service.addTrace(exchange);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isUrlPattern(String url) {
		// An empty pattern set, as the service-only constructor leaves it, means every path is
		// recorded.
		if (this.urlPatterns.isEmpty()) {
			return true;
		}
		return PatternMatchUtils.simpleMatch(this.urlPatterns.toArray(new String[0]), url);
	}

}
