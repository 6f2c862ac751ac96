/*
 * When galrilio.teams.url is set, supplies default GalrilioTeamsService,
 * GalrilioTeamsConfiguration and GalrilioRestTemplate beans. Each can be replaced by an
 * application-defined bean of the same type, and none is passed to another here.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.support.teams.GalrilioTeamsConfiguration;
import galrilio.framework.core.support.teams.GalrilioTeamsService;
import galrilio.framework.core.web.client.GalrilioRestTemplate;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.teams", name = "url")
public class GalrilioTeamsAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    GalrilioTeamsService galrilioTeamsService() {
        return new GalrilioTeamsService();
    }

    @Bean
    @ConditionalOnMissingBean
    GalrilioTeamsConfiguration galrilioTeamsConfiguration() {
        return new GalrilioTeamsConfiguration();
    }

    @Bean
    @ConditionalOnMissingBean
    GalrilioRestTemplate galrilioRestTemplate() {
        // SimpleClientHttpRequestFactory sends each request through the JDK's HttpURLConnection,
        // so this template uses the JDK client rather than a pooled HTTP client library.
        return new GalrilioRestTemplate(new SimpleClientHttpRequestFactory());
    }
}
