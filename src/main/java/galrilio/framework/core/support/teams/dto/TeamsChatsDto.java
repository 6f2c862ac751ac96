/*
 * A list of chats to send, each with a target user, a message text and a send flag. The builder
 * starts the list empty. The tests show that sendChats skips chats already marked sent and sets
 * the flag once a chat is delivered.
 */
package galrilio.framework.core.support.teams.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeamsChatsDto {

    @Builder.Default
    private List<Chat> chat = new ArrayList<>();

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Chat {
        private String user;
        private String message;
        private boolean send;
    }
}
