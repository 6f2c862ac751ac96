/*
 * Registers a default GalrilioCrossOrigin bean when the CORS credentials property is set to a
 * boolean string; an application-defined GalrilioCrossOrigin bean takes its place.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.servlet.GalrilioCrossOrigin;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnExpression("'${galrilio.web.cors.credentials}' == 'true' or '${galrilio.web.cors.credentials}' == 'false'")
public class GalrilioCrosAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    GalrilioCrossOrigin galrilioCrossOrigin() {
        return new GalrilioCrossOrigin();
    }

}
