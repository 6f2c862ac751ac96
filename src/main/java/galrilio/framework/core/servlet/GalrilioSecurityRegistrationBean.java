/*
 * Filter registration with chainable setters. The excluded patterns are kept in a static field
 * that the security filter reads to decide whether a request needs a token.
 */
package galrilio.framework.core.servlet;

import jakarta.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;

public class GalrilioSecurityRegistrationBean extends FilterRegistrationBean<Filter>{
	
	/**
	 * Static, so it is shared across instances and the last excludeUrlPatterns call wins.
	 */
	public static String[] excludeUrl = null;
	
	public GalrilioSecurityRegistrationBean excludeUrlPatterns(String... urlPatterns) {
		GalrilioSecurityRegistrationBean.excludeUrl=urlPatterns;
		return this;
	}
	
	public GalrilioSecurityRegistrationBean includeUrlPatterns(String... urlPatterns) {
		super.addUrlPatterns(urlPatterns);
		return this;
	}
	
	public GalrilioSecurityRegistrationBean order(int order) {
		super.setOrder(order);
		return this;
	}
	
	public GalrilioSecurityRegistrationBean filter(Filter filter) {
		super.setFilter(filter);
		return this;
	}
}
