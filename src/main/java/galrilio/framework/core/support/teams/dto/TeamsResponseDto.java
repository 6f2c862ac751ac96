/*
 * Parsed Graph replies: the sign-in's access_token and token_type, and the id of a created chat,
 * which is put into the message URL.
 */
package galrilio.framework.core.support.teams.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

public class TeamsResponseDto {

    @Data
    public static class Token {
        @JsonProperty("access_token")
        private String accessToken;
        @JsonProperty("token_type")
        private String tokenType;
    }

    @Data
    public static class Chats {
        private String id;
    }
}
