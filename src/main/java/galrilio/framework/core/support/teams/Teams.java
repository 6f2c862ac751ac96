/*
 * Groups the form keys and values for a password-grant token request, Graph URL templates whose
 * :tenant, :id and :user parts get replaced, and the member settings for one-on-one chats.
 */
package galrilio.framework.core.support.teams;

/**
 * Microsoft Graph sign-in and chat constants, and the token GalrilioTeamsService keeps.
 */
public class Teams {

    public static class Key {
        public static final String clientId = "client_id";
        public static final String scope = "scope";
        public static final String grantType = "grant_type";
        public static final String username = "username";
        public static final String password = "password";
        public static final String clientSecret = "client_secret";
    }

    public static class Value {
        public static final String scope = "https://graph.microsoft.com/.default";
        public static final String grantType = "password";
    }

    public static class Url {
        public static final String token = "https://login.microsoftonline.com/:tenant/oauth2/v2.0/token";
        public static final String chats = "/chats";
        public static final String message = "/chats/:id/messages";
    }

    /**
     * value and type are static and mutable, so one token is shared across the whole JVM. The
     * tests set value to null to force a sign-in, or to a stale string to force the 401 retry.
     */
    public static class Token {
        public static String value;
        public static String type;
    }

    public static class Chats {
        public static final String type = "oneOnOne";
        public static final String memberType = "#microsoft.graph.aadUserConversationMember";
        public static final String roles = "owner";
        public static final String user = "/users(':user')";
    }
}
