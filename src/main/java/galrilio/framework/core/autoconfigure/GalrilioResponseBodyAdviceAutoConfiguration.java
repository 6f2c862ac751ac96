/*
 * Registers a GalrilioResponseBodyAdvice bean only when galrilio.response.body.format.enabled is
 * present and equal to true; a missing property disables it, and an application-defined bean of
 * that type suppresses this one.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.servlet.GalrilioResponseBodyAdvice;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.response.body.format", name = "enabled", havingValue = "true", matchIfMissing = false)
public class GalrilioResponseBodyAdviceAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    GalrilioResponseBodyAdvice<?> galrilioResponseBodyAdvice() {
        return new GalrilioResponseBodyAdvice<>();
    }


}
