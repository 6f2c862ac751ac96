/*
 * Binds galrilio.teams.* properties for Teams messaging: the Graph base url, the sign-in url with
 * its :tenant placeholder, app credentials, a user name and password, and a test user.
 */
package galrilio.framework.core.support.teams;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * galrilio.teams.* settings; tokenUrl is Microsoft's sign-in unless set.
 */
@Data
@ConfigurationProperties(prefix = "galrilio.teams")
public class GalrilioTeamsConfiguration {
    private String url;
    private String tokenUrl = Teams.Url.token;
    private String tenant;
    private String clientId;
    private String clientSecret;
    private String username;
    private String password;
    private String testUser;
}
