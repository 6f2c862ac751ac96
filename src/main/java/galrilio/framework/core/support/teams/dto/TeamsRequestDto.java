/*
 * JSON bodies sent to Graph: a chat creation request with a chat type and its members, and a chat
 * message whose body holds the content.
 */
package galrilio.framework.core.support.teams.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

public class TeamsRequestDto {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Chats {
        private String chatType;
        @Builder.Default
        private List<Member> members = new ArrayList<>();

        public void addMember(Member member) {
            this.members.add(member);
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Member {
        @JsonProperty("@odata.type")
        private String type;
        @JsonProperty("roles")
        private List<String> roles;
        @JsonProperty("user@odata.bind")
        private String user;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Message {
        private Body body;

        @Data
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        public static class Body {
            private String content;
        }
    }
}
