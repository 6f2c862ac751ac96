/*
 * Wraps the rest of the filter chain. It notes a wall-clock time and a nanoTime start, then runs
 * the chain. In finally it builds a GalrilioHttpExchange and adds it to the repository, even when
 * the chain throws. The Include set given to the constructor decides what each record keeps.
 */
package galrilio.framework.core.web.exchanges;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Servlet filter that times each request and hands the recorded exchange to the repository.
 */
public class GalrilioHttpExchanges extends OncePerRequestFilter {

	private final HttpExchangeRepository repository;
	private final Set<Include> includes;

	public GalrilioHttpExchanges(HttpExchangeRepository repository, Set<Include> includes) {
		this.repository = repository;
		this.includes = includes;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		Instant timestamp = Instant.now();
		// nanoTime measures the elapsed duration, while the Instant only stamps when the request
		// began.
		long start = System.nanoTime();
		// failed stays true if doFilter throws. The record then shows status 500 rather than
		// whatever status the response holds at that point. The exception still propagates after
		// the record is added.
		boolean failed = true;
		try {
			chain.doFilter(request, response);
			failed = false;
		} finally {
			this.repository.add(new GalrilioHttpExchange(timestamp, Duration.ofNanos(System.nanoTime() - start),
					new GalrilioRecordableServletHttpRequest(request),
					new GalrilioRecordableServletHttpResponse(response,
							failed ? HttpStatus.INTERNAL_SERVER_ERROR.value() : response.getStatus()), this.includes));
		}
	}
}
