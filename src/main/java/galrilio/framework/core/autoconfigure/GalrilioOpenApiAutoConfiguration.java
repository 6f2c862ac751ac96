/*
 * When springdoc.swagger-ui.enabled is true, supplies a base OpenAPI model with an empty
 * Components section and an Info block whose title, description and version come from
 * springdoc.swagger-ui properties. An application-defined OpenAPI bean replaces this one.
 */
package galrilio.framework.core.autoconfigure;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "springdoc.swagger-ui", name = "enabled", havingValue = "true", matchIfMissing = false)
public class GalrilioOpenApiAutoConfiguration {

    @Value("${springdoc.swagger-ui.title:#{null}}")
    private String title;

    @Value("${springdoc.swagger-ui.description:#{null}}")
    private String description;

    @Value("${springdoc.swagger-ui.versions:#{null}}")
    private String versions = "1.0";

    final String MEDIA_TYPE = "application/json";
    final String EXAMPLE = "default";


    @Bean
    @ConditionalOnMissingBean
    OpenAPI baseOpenAPI() {
        Components components = new Components();
        // Title and description default to null through #{null}, so when those properties are
        // absent the corresponding Info fields stay unset rather than failing startup.
        return new OpenAPI().components(components).info(new Info().title(title).description(description).version(versions));

    }
}
