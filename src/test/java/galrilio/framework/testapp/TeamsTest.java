/*
 * Drives GalrilioTeamsService.sendChats against a MockRestServiceServer bound to the framework's
 * rest template. It checks the order and content of each call: a password-grant sign-in, a
 * one-on-one chat creation with that token, and a message post to the returned chat id. It also
 * checks that chats already sent are skipped and that a 401 leads to a new sign-in and one retry.
 * A second 401 must be thrown and leave the chat unsent. Teams.Token is static, so each test sets
 * it first.
 */
package galrilio.framework.testapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.util.List;

import galrilio.framework.core.support.teams.GalrilioTeamsService;
import galrilio.framework.core.support.teams.Teams;
import galrilio.framework.core.support.teams.dto.TeamsChatsDto;
import galrilio.framework.core.web.client.GalrilioRestTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.HttpClientErrorException;

@SpringBootTest
class TeamsTest {

	private static final String GRAPH = "http://localhost:8089/v1.0";

	@Autowired
	private GalrilioTeamsService teams;

	@Autowired
	private GalrilioRestTemplate rest;

	/**
	 * Expects one POST whose form holds the password grant_type and the sender's username, and
	 * answers with the given token as a Bearer token.
	 */
	private void expectToken(MockRestServiceServer server, String token) {
		server.expect(requestTo("http://localhost:8089/test-tenant/oauth2/v2.0/token")).andExpect(method(HttpMethod.POST))
				.andExpect(content().formDataContains(java.util.Map.of("grant_type", "password", "username", "sender@example.com")))
				.andRespond(withSuccess("{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}", MediaType.APPLICATION_JSON));
	}

	/**
	 * Each chat takes two calls. The creation call is checked for the Bearer token, the oneOnOne
	 * type and the second member bound to the user. The message post then goes to chat-<user>, the
	 * id taken from the creation reply.
	 */
	private void expectChat(MockRestServiceServer server, String token, String user, String message) {
		server.expect(requestTo(GRAPH + "/chats")).andExpect(header("Authorization", "Bearer " + token))
				.andExpect(jsonPath("$.chatType").value("oneOnOne"))
				.andExpect(jsonPath("$.members[1]['user@odata.bind']").value(GRAPH + "/users('" + user + "')"))
				.andRespond(withSuccess("{\"id\":\"chat-" + user + "\"}", MediaType.APPLICATION_JSON));
		server.expect(requestTo(GRAPH + "/chats/chat-" + user + "/messages"))
				.andExpect(jsonPath("$.body.content").value(message))
				.andRespond(withSuccess());
	}

	@Test
	void unsentChatsAreSentOnceAndNewTokenTakenAfter401() throws Exception {
		// A null token forces a sign-in before the first chat.
		Teams.Token.value = null;
		MockRestServiceServer server = MockRestServiceServer.bindTo(rest).build();
		expectToken(server, "t1");
		expectChat(server, "t1", "kim@example.com", "hello kim");
		// The list must be mutable because the second half adds a chat. lee is already marked
		// sent, so no request is expected for lee.
		TeamsChatsDto chats = TeamsChatsDto.builder().chat(new java.util.ArrayList<>(List.of(
				TeamsChatsDto.Chat.builder().user("kim@example.com").message("hello kim").build(),
				TeamsChatsDto.Chat.builder().user("lee@example.com").message("sent before").send(true).build()))).build();
		teams.sendChats(chats);
		server.verify();
		assertThat(chats.getChat()).allMatch(TeamsChatsDto.Chat::isSend);

		server.reset();
		// Creation with the stored t1 gets 401, then a fresh sign-in yields t2 and creation is
		// tried again. kim and lee send no requests because both are marked sent.
		server.expect(requestTo(GRAPH + "/chats")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
		expectToken(server, "t2");
		expectChat(server, "t2", "park@example.com", "hello park");
		chats.getChat().add(TeamsChatsDto.Chat.builder().user("park@example.com").message("hello park").build());
		teams.sendChats(chats);
		server.verify();
		assertThat(chats.getChat().get(2).isSend()).isTrue();
	}

	@Test
	void chatStill401WithNewTokenFailsOnce() throws Exception {
		// A stale token skips the first sign-in, so the first call made is the chat creation.
		Teams.Token.value = "t0";
		MockRestServiceServer server = MockRestServiceServer.bindTo(rest).build();
		server.expect(requestTo(GRAPH + "/chats")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
		expectToken(server, "t1");
		server.expect(requestTo(GRAPH + "/chats")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
		TeamsChatsDto chats = TeamsChatsDto.builder().chat(new java.util.ArrayList<>(List.of(
				TeamsChatsDto.Chat.builder().user("kim@example.com").message("hello kim").build()))).build();
		// After one retry, the second 401 propagates as HttpClientErrorException.Unauthorized.
		// verify then confirms that each expected call was made.
		assertThatThrownBy(() -> teams.sendChats(chats)).isInstanceOf(HttpClientErrorException.Unauthorized.class);
		server.verify();
		assertThat(chats.getChat().get(0).isSend()).isFalse();
	}
}
