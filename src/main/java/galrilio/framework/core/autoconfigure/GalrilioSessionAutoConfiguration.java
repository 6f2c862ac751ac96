/*
 * When galrilio.session.secretKey is set, provides a session context built from the secret and two
 * expiry settings. It also provides a GalrilioSessionResolver that is injected into Spring MVC's
 * RequestMappingHandlerAdapter as a custom argument resolver. Creating the resolver bean fetches
 * the adapter from the context, so the adapter must be obtainable at that point.
 */
package galrilio.framework.core.autoconfigure;

import java.util.List;

import galrilio.framework.core.session.GalrilioSessionContext;
import galrilio.framework.core.session.GalrilioSessionContextRepository;
import galrilio.framework.core.session.resolver.GalrilioSessionResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

@AutoConfiguration
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "galrilio.session", name = "secretKey")
public class GalrilioSessionAutoConfiguration {

    @Value("${galrilio.session.secretKey}")
    private String secretTokenKey;

    /**
     * Both expiry values are ints with no default, so they must be set whenever the secret key is,
     * and a value outside the int range fails conversion at startup.
     */
    @Value("${galrilio.session.accessExpireTime}")
    private int accessTokenMs;

    @Value("${galrilio.session.refreshExpireTime}")
    private int refreshTokenMs;

    @Autowired
    private ApplicationContext ac;

    @Bean
    @ConditionalOnMissingBean
    GalrilioSessionResolver GalrilioSessionResolver() {
        GalrilioSessionResolver galrilioSessionResolver = new GalrilioSessionResolver();
        RequestMappingHandlerAdapter adapter = ac.getBean(RequestMappingHandlerAdapter.class);
        List<HandlerMethodArgumentResolver> resolvers = adapter.getCustomArgumentResolvers();
        // Appended to the custom list, which Spring places after its built-in resolvers, so any
        // earlier resolver that supports a parameter type is used instead.
        resolvers.add(galrilioSessionResolver);
        adapter.setCustomArgumentResolvers(resolvers);
        // clear the resolved list so afterPropertiesSet rebuilds it including the custom resolver
        adapter.setArgumentResolvers(null);
        adapter.afterPropertiesSet();
        return galrilioSessionResolver;
    }

    @Bean
    @ConditionalOnMissingBean
    GalrilioSessionContext galrilioSessionContextRepository() {
        // The declared return type is GalrilioSessionContext, so the missing-bean check and
        // injection points such as the security configuration match on that type, not on the
        // repository class.
        return new GalrilioSessionContextRepository(secretTokenKey, accessTokenMs, refreshTokenMs);
    }

}
