/*
 * Boots a Spring application that shows the framework in use. A trace bean logs each recorded HTTP
 * exchange, and a REST controller under /api serves two endpoints. login stores the posted User
 * through GalrilioSessionContext and returns the token it gets back inside a
 * GalrilioResponseEntity. hello gets its User parameter from the session user, not from the
 * request, and returns it with a localized "greeting" message.
 */
package galrilio.framework.example;

import galrilio.framework.core.servlet.GalrilioResponseEntity;
import galrilio.framework.core.servlet.model.GalrilioMessage;
import galrilio.framework.core.session.GalrilioSessionContext;
import galrilio.framework.core.web.exchanges.GalrilioHttpTraceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
public class ExampleApplication {

    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Each exchange handed to this service is logged as one line giving the request method, path,
     * response status and time taken.
     */
    @Bean
    GalrilioHttpTraceService traceService() {
        return exchange -> log.info("exchange {} {} -> {} in {}", exchange.getRequest().getMethod(),
                exchange.getRequest().getUri().getPath(), exchange.getResponse().getStatus(), exchange.getTimeTaken());
    }

    public record User(String id, String name) {
    }

    @RestController
    @RequestMapping("/api")
    public static class ExampleController {

        @Autowired
        private GalrilioSessionContext session;

        @PostMapping("/login")
        public Object login(@RequestBody User user) throws Exception {
            // The token from openSession goes under the "token" data key, and close() finishes the
            // envelope. Any exception from openSession propagates out of the handler.
            return GalrilioResponseEntity.builder().build().addData("token", session.openSession(user)).close();
        }

        @GetMapping("/hello")
        public Object hello(User user) {
            // user has no annotation and is not a simple type, so it meets
            // GalrilioSessionResolver's rule and is read from the session user. Its name is the
            // only argument of the "greeting" message.
            return GalrilioResponseEntity.builder()
                    .message(GalrilioMessage.builder().messageId("greeting").messageArgs(new String[] { user.name() }).build())
                    .build().addData("user", user).close();
        }
    }
}
