/*
 * When galrilio.security.enabled is true, registers a GalrilioSecurityFilter through a
 * GalrilioSecurityRegistrationBean, limited to the comma-separated include and exclude URL
 * patterns. The filter gets the lowest possible order value and receives the session context bean
 * when one exists.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.servlet.GalrilioSecurityFilter;
import galrilio.framework.core.servlet.GalrilioSecurityRegistrationBean;
import galrilio.framework.core.session.GalrilioSessionContext;
import galrilio.framework.utils.GalrilioStringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.security", name = "enabled", havingValue = "true", matchIfMissing = false)
public class GalrilioSecurityAutoConfiguration {

	/**
	 * Neither URL property has a default, so both must be set whenever security is enabled or
	 * startup fails on an unresolved placeholder.
	 */
	@Value("${galrilio.security.url.include}")
	private String include;
	@Value("${galrilio.security.url.exclude}")
	private String exclude;
	/**
	 * Null when no GalrilioSessionContext bean exists; the value is passed to the filter as is.
	 */
	@Autowired(required = false)
	private GalrilioSessionContext galrilioSession;

	@Bean
    @ConditionalOnMissingBean
	GalrilioSecurityRegistrationBean galrilioSecurityRegistrationBean() {
		// Integer.MIN_VALUE ranks this registration ahead of any registration with a higher order
		// value, so the filter is ordered first.
		return new GalrilioSecurityRegistrationBean().filter(new GalrilioSecurityFilter(galrilioSession)).order(Integer.MIN_VALUE).includeUrlPatterns(GalrilioStringUtils.split(include, ",")).excludeUrlPatterns(GalrilioStringUtils.split(exclude, ","));
	}

}
