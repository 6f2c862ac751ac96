/*
 * Runs the host application in a mock servlet environment and checks library web features end to
 * end: CORS preflight replies with and without a configured origin list, the OpenAPI document,
 * recording of requests through the trace service, JSON item binding and the request wrapper. Two
 * checks build small contexts with ApplicationContextRunner holding only one auto-configuration,
 * so they test bean conditions apart from the full application. The trace test relies on the
 * static list in TestApplication and clears it first, since every request in the shared context
 * may add to it.
 */
package galrilio.framework.testapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import galrilio.framework.core.autoconfigure.GalrilioActiveDirectoryAutoConfiguration;
import galrilio.framework.core.autoconfigure.GalrilioHttpExchangeAutoConfiguration;
import galrilio.framework.core.naming.GalrilioActiveDirectory;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchange;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchangeRepository;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchanges;
import galrilio.framework.core.web.exchanges.GalrilioHttpTraceService;

import java.net.URI;

import com.jayway.jsonpath.PathNotFoundException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class WebSupportTest {

	@Autowired
	private MockMvc mvc;

	/**
	 * Builds what a browser sends before a cross-origin GET: an OPTIONS request carrying Origin
	 * and Access-Control-Request-Method, aimed at a public endpoint.
	 */
	private static MockHttpServletRequestBuilder preflight(String origin) {
		return options("/api/public/hello").header(HttpHeaders.ORIGIN, origin).header(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD, "GET");
	}

	@Test
	void corsPreflightFromAnyOriginIsAllowedWithoutCredentials() throws Exception {
		// With no origin patterns set, the preflight echoes the caller's origin back but sends no
		// credentials header.
		mvc.perform(preflight("http://other.example"))
				.andExpect(status().isOk())
				.andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, "http://other.example"))
				.andExpect(header().doesNotExist(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS))
				.andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS, "GET"));
	}

	@Nested
	@TestPropertySource(properties = "galrilio.web.cors.patterns=http://app.example")
	class ListedOrigin {

		@Autowired
		private MockMvc listedMvc;

		@Test
		void corsPreflightFromListedOriginIsAllowedWithCredentials() throws Exception {
			// A listed origin is allowed with credentials, while any other origin is refused with
			// 403.
			listedMvc.perform(preflight("http://app.example"))
					.andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true"));
			listedMvc.perform(preflight("http://other.example"))
					.andExpect(status().isForbidden());
		}
	}

	@Test
	void openApiDocsShowConfiguredInfo() throws Exception {
		// Each expected title, description and version must match what the test configuration sets
		// for the API document.
		mvc.perform(get("/v3/api-docs"))
				.andExpect(jsonPath("$.info.title").value("Galrilio Test"))
				.andExpect(jsonPath("$.info.description").value("test api"))
				.andExpect(jsonPath("$.info.version").value("2.0"));
	}

	@Test
	void matchingRequestsAreRecordedForTraceService(@Autowired GalrilioHttpExchanges filter,
			@Autowired GalrilioHttpExchangeRepository repository) throws Exception {
		// The filter's private repository field must hold the very repository bean from the
		// context.
		assertThat(ReflectionTestUtils.getField(filter, "repository")).isSameAs(repository);
		// Other tests in the same context also add exchanges, so the list is emptied before
		// counting.
		TestApplication.exchanges.clear();
		// URI.create keeps the query exactly as written. The recorded URI must match it with host
		// localhost, with %20 not encoded twice and the second = inside next kept.
		mvc.perform(get(URI.create("/api/public/hello?name=quantity%20missing&next=a=b")).header("X-Trace", "t1"));
		mvc.perform(post("/api/login").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"a\"}"));
		// The body has no items, so the JSONPath read fails. MockMvc rethrows the failure, with
		// PathNotFoundException as the root cause.
		assertThatThrownBy(() -> mvc.perform(post("/api/public/parse").contentType(MediaType.APPLICATION_JSON).content("{}")))
				.hasRootCauseInstanceOf(PathNotFoundException.class);
		// Three requests were sent but only two are recorded, and the second record is the failed
		// parse with status 500. So the login request is not among the recorded ones, and a
		// request that throws is still recorded.
		assertThat(TestApplication.exchanges).hasSize(2);
		assertThat(TestApplication.exchanges.get(1).getResponse().getStatus()).isEqualTo(500);
		GalrilioHttpExchange exchange = TestApplication.exchanges.get(0);
		assertThat(exchange.getRequest().getUri()).hasToString("http://localhost/api/public/hello?name=quantity%20missing&next=a=b");
		assertThat(exchange.getRequest().getMethod()).isEqualTo("GET");
		assertThat(exchange.getRequest().getHeaders()).containsEntry("X-Trace", java.util.List.of("t1"));
		assertThat(exchange.getResponse().getStatus()).isEqualTo(200);
		assertThat(exchange.getTimeTaken()).isNotNull();
		// A bare context holding only the exchange auto-configuration, the enabled flag and a
		// trace service. Its repository must match an arbitrary path when no patterns are set.
		new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(GalrilioHttpExchangeAutoConfiguration.class))
				.withPropertyValues("galrilio.exchanges.enabled=true").withBean(GalrilioHttpTraceService.class, () -> TestApplication.exchanges::add)
				.run(context -> assertThat(context.getBean(GalrilioHttpExchangeRepository.class).isUrlPattern("/any/path")).isTrue());
	}

	@Test
	void postedJsonItemsAreBoundToClass() throws Exception {
		// Two items are posted, and the second one must come back under data[1] with id b and name
		// B.
		mvc.perform(post("/api/public/parse").contentType(MediaType.APPLICATION_JSON)
				.content("{\"items\":[{\"id\":\"a\",\"name\":\"A\"},{\"id\":\"b\",\"name\":\"B\"}]}"))
				.andExpect(jsonPath("$.data[1].id").value("b"))
				.andExpect(jsonPath("$.data[1].name").value("B"));
	}

	@Test
	void requestWrapperReadsBodyTwiceOrFormAsJson() throws Exception {
		// A plain-text body must be readable twice through the wrapper and also appear as its
		// parameter.
		mvc.perform(post("/api/public/wrap").contentType(MediaType.TEXT_PLAIN).content("body text"))
				.andExpect(jsonPath("$.data.parameter").value("body text"))
				.andExpect(jsonPath("$.data.first").value("body text"))
				.andExpect(jsonPath("$.data.second").value("body text"));
		// A form post with a=1 and no body must give the parameter map as JSON, where each name
		// maps to a list of values.
		mvc.perform(post("/api/public/wrap").param("a", "1"))
				.andExpect(jsonPath("$.data.parameter").value("{\"a\":[\"1\"]}"));
	}

	@Test
	void activeDirectoryBeanOnlyWhenHostIsSet() {
		// The runner holds only the Active Directory auto-configuration. Without galrilio.ad.host
		// no bean is made; with host, domain and searchbase set, the bean exists and reports the
		// configured search base.
		ApplicationContextRunner runner = new ApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(GalrilioActiveDirectoryAutoConfiguration.class));
		runner.run(context -> assertThat(context).doesNotHaveBean(GalrilioActiveDirectory.class));
		runner.withPropertyValues("galrilio.ad.host=ldap://localhost:389", "galrilio.ad.domain=corp.local", "galrilio.ad.searchbase=dc=corp")
				.run(context -> assertThat(context.getBean(GalrilioActiveDirectory.class).getSearchBase()).isEqualTo("dc=corp"));
	}
}
