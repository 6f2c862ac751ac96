/*
 * Sends Teams chat messages through a REST template, keeping the OAuth token in static Teams.Token
 * fields that every call reads. sendChats is the only public entry point. It fetches a token when
 * none is stored, then has send create a two-member chat for each unsent entry and post its
 * message through sendMessage. A 401 response triggers one token refresh and a second pass.
 * Because each entry's send flag is set after delivery, the second pass skips entries already
 * delivered.
 */
package galrilio.framework.core.support.teams;

import java.util.Arrays;

import galrilio.framework.core.support.teams.dto.TeamsChatsDto;
import galrilio.framework.core.support.teams.dto.TeamsRequestDto;
import galrilio.framework.core.support.teams.dto.TeamsResponseDto;
import galrilio.framework.core.util.GalrilioBeanUtils;
import galrilio.framework.core.web.client.GalrilioRestTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * <pre>
 *
 * 내용 : 팀즈 채팅 메시지 전송. 발급받은 token을 저장해 재사용한다.
 * 1. getToken : token 발급
 * 2. send : 채팅방 생성 후 메시지 전송
 * 3. sendMessage : 채팅방에 메시지 전송
 * 4. sendChats : 요청 처리중 401 응답이면 token을 다시 발급받아 재차 호출 처리한다.
 *
 * </pre>
 */
@Service
public class GalrilioTeamsService {

    private static final Logger log = LoggerFactory.getLogger(GalrilioTeamsService.class);

    /**
     * Requests a token with a form-encoded password grant that carries client id, client secret,
     * username and password. It stores the result globally for all later requests.
     */
    private void getToken(GalrilioTeamsConfiguration teamsConfig) {
        GalrilioRestTemplate rest = GalrilioBeanUtils.getBean(GalrilioRestTemplate.class);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.add(Teams.Key.clientId, teamsConfig.getClientId());
        parameters.add(Teams.Key.scope, Teams.Value.scope);
        parameters.add(Teams.Key.grantType, Teams.Value.grantType);
        parameters.add(Teams.Key.username, teamsConfig.getUsername());
        parameters.add(Teams.Key.password, teamsConfig.getPassword());
        parameters.add(Teams.Key.clientSecret, teamsConfig.getClientSecret());

        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        // The ":tenant" placeholder in the token URL is replaced with the configured tenant before
        // posting.
        TeamsResponseDto.Token token = rest.exchange(teamsConfig.getTokenUrl().replace(":tenant", teamsConfig.getTenant()), HttpMethod.POST, request, TeamsResponseDto.Token.class).getBody();

        // These static values are shared by every caller; the two request-building methods read
        // the value for their bearer header.
        Teams.Token.value = token.getAccessToken();
        Teams.Token.type = token.getTokenType();
    }

    /**
     * Iterates the DTO's chat list in order. Any HTTP error stops the loop and propagates, leaving
     * the remaining entries unsent.
     */
    private void send(TeamsChatsDto chatsDto, GalrilioTeamsConfiguration teamsConfig) throws Exception {
        GalrilioRestTemplate rest = GalrilioBeanUtils.getBean(GalrilioRestTemplate.class);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The bearer token is read once here, so a refresh during this pass is not picked up by
        // these headers.
        headers.setBearerAuth(Teams.Token.value);

        for (int i = 0; i < chatsDto.getChat().size(); i++) {
            // Entries already flagged as sent are skipped, which keeps a retry from delivering
            // them twice.
            if (!chatsDto.getChat().get(i).isSend()) {
                TeamsRequestDto.Chats chats = TeamsRequestDto.Chats.builder().chatType(Teams.Chats.type).build();

                //보내는사람
                chats.addMember(TeamsRequestDto.Member.builder()
                        .type(Teams.Chats.memberType)
                        .roles(Arrays.asList(Teams.Chats.roles))
                        .user(teamsConfig.getUrl() + Teams.Chats.user.replace(":user", teamsConfig.getUsername())).build());

                //받는사람
                String targetUser = chatsDto.getChat().get(i).getUser();

                // A configured test user replaces every recipient, so all chats are opened with
                // that one user.
                if (teamsConfig.getTestUser() != null) {
                    targetUser = teamsConfig.getTestUser();
                }

                chats.addMember(TeamsRequestDto.Member.builder()
                        .type(Teams.Chats.memberType)
                        .roles(Arrays.asList(Teams.Chats.roles))
                        .user(teamsConfig.getUrl() + Teams.Chats.user.replace(":user", targetUser)).build());

                HttpEntity<TeamsRequestDto.Chats> request = new HttpEntity<>(chats, headers);

                // Creating the chat returns its id, which is then used in the message URL.
                TeamsResponseDto.Chats chat = rest.exchange(teamsConfig.getUrl() + Teams.Url.chats, HttpMethod.POST, request, TeamsResponseDto.Chats.class).getBody();
                //메시지전송
                sendMessage(chat.getId(), chatsDto.getChat().get(i).getMessage(), teamsConfig);
                // The flag is set only after the message post succeeds. A failure on this entry
                // leaves it unsent for the retry.
                chatsDto.getChat().get(i).setSend(true);
            }
        }
    }

    /**
     * Posts the text as the message body content to the chat's message URL, with ":id" replaced by
     * the chat id.
     */
    private void sendMessage(String chatId, String msg, GalrilioTeamsConfiguration teamsConfig) {
        GalrilioRestTemplate rest = GalrilioBeanUtils.getBean(GalrilioRestTemplate.class);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(Teams.Token.value);

        TeamsRequestDto.Message message = TeamsRequestDto.Message.builder()
                .body(TeamsRequestDto.Message.Body.builder().content(msg).build()).build();

        HttpEntity<TeamsRequestDto.Message> request = new HttpEntity<>(message, headers);

        // The response body is fetched and discarded; only a thrown HTTP error affects the caller.
        rest.exchange(teamsConfig.getUrl() + Teams.Url.message.replace(":id", chatId), HttpMethod.POST, request, String.class).getBody();
    }

    /**
     * <pre>
     * 설 명 : 아직 전송되지 않은 채팅 메시지를 전송하고, 401 응답이면 token을 다시 발급받아 재시도한다.
     * </pre>
     *
     * @return TeamsChatsDto
     */
    public TeamsChatsDto sendChats(TeamsChatsDto chats) throws Exception {
        try {
            // A token is fetched only when none is stored yet. An expired stored token surfaces as
            // a 401 from send instead.
            if (Teams.Token.value == null) {
                getToken(GalrilioBeanUtils.getBean(GalrilioTeamsConfiguration.class));
            }
            send(chats, GalrilioBeanUtils.getBean(GalrilioTeamsConfiguration.class));
        } catch (HttpClientErrorException e) {
            // Status codes other than 401 are logged and rethrown unchanged.
            if (e.getStatusCode().value() != HttpStatus.UNAUTHORIZED.value()) {
                log.error("GalrilioTeamsService sendMessage : {}", e);
                throw e;
            }
            // Only one retry is made. An exception from this refresh or resend escapes directly,
            // because it is thrown inside the catch block.
            getToken(GalrilioBeanUtils.getBean(GalrilioTeamsConfiguration.class));
            send(chats, GalrilioBeanUtils.getBean(GalrilioTeamsConfiguration.class));
        } catch (Exception e) {
            log.error("GalrilioTeamsService sendMessage : {}", e);
            throw e;
        }

        // Returns the same instance that was passed in, with its per-entry send flags updated.
        return chats;
    }

}
