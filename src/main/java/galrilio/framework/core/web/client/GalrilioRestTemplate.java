/*
 * A RestTemplate subclass with no added behaviour; it only passes the given request factory to
 * RestTemplate.
 */
package galrilio.framework.core.web.client;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class GalrilioRestTemplate extends RestTemplate  {

	public GalrilioRestTemplate(final ClientHttpRequestFactory requestFactory) {
		super(requestFactory);
	}
}
