/*
 * When galrilio.exchanges.enabled is true and GalrilioHttpExchanges is on the classpath, creates
 * an exchange recorder backed by a repository that is built around the injected
 * GalrilioHttpTraceService. The recorder bean takes the repository bean as a method parameter, so
 * the repository is created first, and either bean can be replaced by an application-defined one.
 */
package galrilio.framework.core.autoconfigure;

import java.util.HashSet;
import java.util.Set;

import galrilio.framework.core.web.exchanges.Include;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchangeRepository;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchanges;
import galrilio.framework.core.web.exchanges.GalrilioHttpTraceService;
import galrilio.framework.utils.GalrilioStringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({GalrilioHttpExchanges.class})
@ConditionalOnProperty(prefix = "galrilio.exchanges", name = "enabled", havingValue = "true", matchIfMissing = false)
public class GalrilioHttpExchangeAutoConfiguration {

    @Autowired
    private GalrilioHttpTraceService service;

    // The #{null} default leaves the field null when the property is absent, which selects the
    // single-argument repository constructor below.
    @Value("${galrilio.exchanges.urlPatterns:#{null}}")
    private String urlPatterns;

    @Bean
    @ConditionalOnMissingBean
    GalrilioHttpExchanges galrilioHttpExchanges(GalrilioHttpExchangeRepository galrilioHttpExchangeRepository) {
        // Five Include options are fixed here for every recorded exchange; no property changes
        // this set.
        Set<Include> include = new HashSet<>();
        include.add(Include.TIME_TAKEN);
        include.add(Include.RESPONSE_HEADERS);
        include.add(Include.REQUEST_HEADERS);
        include.add(Include.REMOTE_ADDRESS);
        include.add(Include.COOKIE_HEADERS);
        return new GalrilioHttpExchanges(galrilioHttpExchangeRepository, include);
    }

    @Bean
    @ConditionalOnMissingBean
    GalrilioHttpExchangeRepository galrilioHttpExchangeRepository() {
        if (urlPatterns != null) {
            return new GalrilioHttpExchangeRepository(service, GalrilioStringUtils.split(urlPatterns, ","));
        } else {
            return new GalrilioHttpExchangeRepository(service);
        }

    }
}
