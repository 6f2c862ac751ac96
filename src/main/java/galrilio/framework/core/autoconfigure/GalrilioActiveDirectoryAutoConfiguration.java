/*
 * Registers a GalrilioActiveDirectory bean built from the galrilio.ad host, domain and searchbase
 * properties, and does so only when galrilio.ad.host is defined.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.naming.GalrilioActiveDirectory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.ad", name = "host")
public class GalrilioActiveDirectoryAutoConfiguration {

    @Value("${galrilio.ad.host}")
    private String adHost;

    /**
     * Neither domain nor searchbase has a default, so once host is set both must also be defined
     * or the unresolved placeholder fails startup.
     */
    @Value("${galrilio.ad.domain}")
    private String adDomain;

    @Value("${galrilio.ad.searchbase}")
    private String searchBase;


    @Bean
    GalrilioActiveDirectory galrilioActiveDirectory() {
        return new GalrilioActiveDirectory(adHost, adDomain, searchBase);
    }
}
