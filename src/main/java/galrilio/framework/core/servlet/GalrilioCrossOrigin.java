/*
 * Registers one CORS mapping with Spring MVC and fills every setting from galrilio.web.cors
 * properties. The path mapping defaults to all paths, and origin patterns, methods, request
 * headers and exposed headers default to the wildcard; the array-typed properties take
 * comma-separated values.
 */
package galrilio.framework.core.servlet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@EnableWebMvc
public class GalrilioCrossOrigin implements WebMvcConfigurer{

	@Value("${galrilio.web.cors.mapping:/**}")
	private String mapping;
	
	@Value("${galrilio.web.cors.patterns:*}")
	private String patterns;
	
	@Value("${galrilio.web.cors.methods:*}")
	private String[] methods;
	
	@Value("${galrilio.web.cors.requestheaders:*}")
	private String[] requestHeaders;
	
	@Value("${galrilio.web.cors.responseheaders:*}")
	private String[] responseHeaders;
	
	@Value("${galrilio.web.cors.credentials}")
	private boolean credentials;
	
    @Override
    public void addCorsMappings(CorsRegistry registry) {

    	// Origins go through allowedOriginPatterns rather than allowedOrigins, so the patterns
    	// string may hold wildcard forms; it is passed as a single value and is not split.
    	registry.addMapping(mapping)
                .allowedOriginPatterns(patterns)
                .allowedMethods(methods)
                .allowedHeaders(requestHeaders)
                .exposedHeaders(responseHeaders)
                // credentials only for listed origins, never for the wildcard default
                .allowCredentials(credentials && !"*".equals(patterns));    
    }
}
