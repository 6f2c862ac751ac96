/*
 * Tests JWT session handling through MockMvc. login returns the token both as a Bearer
 * Authorization header and in a galrilio cookie, and guarded URLs accept either one. A request
 * without a valid token gets 403, while excluded URLs and OPTIONS pass. An expired access token is
 * reissued, and logout expires the cookie.
 */
package galrilio.framework.testapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SessionSecurityTest {

	/**
	 * The same denial body is expected for a missing token and for a wrongly signed one.
	 */
	private static final String DENIED = "{\"common\":{\"status\":\"E\",\"message\":\"JWT token is expired\"}}";

	@Autowired
	private MockMvc mvc;

	/**
	 * Logs in kim and returns the Authorization header value. The response must also set the
	 * galrilio cookie.
	 */
	private String login() throws Exception {
		String bearer = mvc.perform(post("/api/login").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"kim\",\"name\":\"Kim\"}"))
				.andExpect(status().isOk())
				.andExpect(header().string(HttpHeaders.SET_COOKIE, org.hamcrest.Matchers.startsWith("galrilio=ey")))
				.andReturn().getResponse().getHeader(HttpHeaders.AUTHORIZATION);
		assertThat(bearer).startsWith("Bearer ");
		return bearer;
	}

	@Test
	void loggedInUserReachesGuardedUrlByHeaderOrCookie() throws Exception {
		String bearer = login();
		// The handler's data shows the user three ways, as resolved, session and copied. Each must
		// carry kim's values, and the message must name kim.
		mvc.perform(get("/api/me").header(HttpHeaders.AUTHORIZATION, bearer))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.data.resolved.name").value("Kim"))
				.andExpect(jsonPath("$.data.session.id").value("kim"))
				.andExpect(jsonPath("$.data.copied.name").value("Kim"))
				.andExpect(jsonPath("$.common.message").value("Saved by kim"));
		// substring(7) strips the seven characters of "Bearer ", so the cookie carries the bare
		// token.
		mvc.perform(get("/api/me").cookie(new Cookie("galrilio", bearer.substring(7))))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.data.resolved.id").value("kim"));
	}

	@Test
	void missingOrWronglySignedTokenIsDenied() throws Exception {
		mvc.perform(get("/api/me")).andExpect(status().isForbidden()).andExpect(content().json(DENIED, true));
		// A token signed with a key built here, not the application's key, must be rejected in the
		// same way as no token.
		String otherKey = Jwts.builder().setSubject("kim").signWith(Keys.hmacShaKeyFor(new byte[32])).compact();
		mvc.perform(get("/api/me").cookie(new Cookie("galrilio", otherKey)))
				.andExpect(status().isForbidden()).andExpect(content().json(DENIED, true));
	}

	@Test
	void excludedUrlAndOptionsPassWithoutToken() throws Exception {
		mvc.perform(get("/api/public/hello").param("name", "x")).andExpect(status().isOk());
		// An OPTIONS request to a guarded URL must pass without any token.
		mvc.perform(options("/api/me")).andExpect(status().isOk());
	}

	@Test
	void expiredAccessTokenIsReissuedFromRefreshToken() throws Exception {
		String bearer = login();
		// Relies on the access token having expired during this 2.1 second wait while the refresh
		// token still holds. The response then carries a new, different Bearer token.
		Thread.sleep(2100);
		String reissued = mvc.perform(get("/api/me").header(HttpHeaders.AUTHORIZATION, bearer))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.data.resolved.id").value("kim"))
				.andReturn().getResponse().getHeader(HttpHeaders.AUTHORIZATION);
		assertThat(reissued).startsWith("Bearer ").isNotEqualTo(bearer);
	}

	@Test
	void logoutClearsTheCookie() throws Exception {
		// Logout must send no Authorization header and must send a Set-Cookie with Max-Age=0,
		// which tells the client to drop the cookie.
		mvc.perform(post("/api/logout").header(HttpHeaders.AUTHORIZATION, login()))
				.andExpect(status().isOk())
				.andExpect(header().doesNotExist(HttpHeaders.AUTHORIZATION))
				.andExpect(header().string(HttpHeaders.SET_COOKIE, org.hamcrest.Matchers.containsString("Max-Age=0")));
	}
}
