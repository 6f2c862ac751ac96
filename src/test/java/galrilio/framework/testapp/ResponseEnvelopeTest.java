/*
 * Tests the JSON envelope returned by a test application's controllers. It holds a data part, an
 * optional page part, and a common part with status S or E, a message and a message type. The
 * expectations compare JSON strictly, so any extra field in a response fails.
 */
package galrilio.framework.testapp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ResponseEnvelopeTest {

	@Autowired
	private MockMvc mvc;

	@Test
	void envelopeCarriesDataAndMessageInRequestLanguage() throws Exception {
		// The message follows Accept-Language. ko-KR yields the Korean greeting with the name
		// argument, while fr gets the English text.
		mvc.perform(get("/api/public/hello").param("name", "Lee").header(HttpHeaders.ACCEPT_LANGUAGE, "ko-KR"))
				.andExpect(status().isOk())
				.andExpect(content().json("{\"data\":{\"greeting\":\"hi\",\"count\":1},"
						+ "\"common\":{\"status\":\"S\",\"message\":\"안녕하세요 Lee\",\"messageType\":\"I\"}}", true));
		mvc.perform(get("/api/public/hello").param("name", "Lee").header(HttpHeaders.ACCEPT_LANGUAGE, "fr"))
				.andExpect(jsonPath("$.common.message").value("Hello Lee"));
	}

	@Test
	void failResponseAnswersWithExceptionStatus() throws Exception {
		// The failing endpoint answers 409. Its common part carries status E with type W, and data
		// is left out entirely.
		mvc.perform(get("/api/public/fail"))
				.andExpect(status().isConflict())
				.andExpect(content().json("{\"common\":{\"status\":\"E\",\"message\":\"Already taken\",\"messageType\":\"W\"}}", true));
	}

	@Test
	void singlePageBecomesContentAndPageInfo() throws Exception {
		// A page of two items becomes a bare data array plus a page block. For example, page size
		// 2 and 5 items in total give 3 pages, since 5 / 2 rounds up.
		mvc.perform(get("/api/public/page"))
				.andExpect(content().json("{\"data\":[\"a\",\"b\"],\"page\":{\"pageNumber\":1,\"pageSize\":2,\"totalPages\":3,"
						+ "\"totalCount\":5},\"common\":{\"status\":\"S\",\"message\":\"paged\",\"messageType\":\"I\"}}", true));
	}

	@Test
	void streamWritesItemsThenCommon() throws Exception {
		// Items are written before common. On failure, the items already written stay in the body
		// and common reports E with the failure message.
		mvc.perform(get("/api/public/stream"))
				.andExpect(content().json("{\"data\":[{\"n\":1},{\"n\":2}],\"common\":{\"status\":\"S\"}}", true));
		mvc.perform(get("/api/public/stream").param("fail", "true"))
				.andExpect(content().json("{\"data\":[{\"n\":1},{\"n\":2}],"
						+ "\"common\":{\"status\":\"E\",\"message\":\"Stream failed at 2\",\"messageType\":\"E\"}}", true));
	}
}
