/*
 * When galrilio.message.enabled is true, builds one GalrilioMessageAccessor that collects messages
 * from up to two sources: the optional GalrilioMessageService and the resources matched by
 * galrilio.message.path. The service source is added before the resources, and an
 * application-defined accessor replaces this bean.
 */
package galrilio.framework.core.autoconfigure;

import galrilio.framework.core.context.GalrilioMessageAccessor;
import galrilio.framework.core.support.message.GalrilioMessageService;
import galrilio.framework.utils.GalrilioStringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.message", name = "enabled", havingValue = "true")
public class GalrilioMessageAutoConfiguration {

    /**
     * Optional, so the field stays null when no GalrilioMessageService bean exists and that source
     * is skipped.
     */
    @Autowired(required = false)
    private GalrilioMessageService service;

    @Value("${galrilio.message.path:#{null}}")
    private String path;

    @Autowired
    private ApplicationContext ac;

    @Bean
    @ConditionalOnMissingBean
    GalrilioMessageAccessor galrilioMessage() throws Exception {
        GalrilioMessageAccessor accessor = new GalrilioMessageAccessor();
        if (service != null)
            accessor.addMessageAccessor(service.findMessage());
        // The path goes through the context's resource pattern resolver, so one value may match
        // several resources, each handed to the accessor.
        if (!GalrilioStringUtils.isEmpty(path))
            accessor.addMessageAccessor(ac.getResources(path));
        return accessor;
    }


}
