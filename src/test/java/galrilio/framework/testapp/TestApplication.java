/*
 * Boots a Spring Boot host for the library's tests and supplies the beans the library asks of an
 * application: a trace service that appends each recorded exchange to a shared static list, a
 * message service with one fixed message, and an email sender. A REST controller under /api gives
 * each endpoint one library feature to drive. Every endpoint except the stream builds its reply
 * with GalrilioResponseEntity, adds data entries by name and returns the result of close(). The
 * login, me and logout endpoints share the injected GalrilioSessionContext.
 */
package galrilio.framework.testapp;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import galrilio.framework.core.lang.GalrilioBusinessException;
import galrilio.framework.core.lang.GalrilioException;
import galrilio.framework.core.model.GalrilioMessageDto;
import galrilio.framework.core.servlet.GalrilioRequestWrapper;
import galrilio.framework.core.servlet.GalrilioResponseEntity;
import galrilio.framework.core.servlet.GalrilioResponseStream;
import galrilio.framework.core.servlet.model.GalrilioMessage;
import galrilio.framework.core.servlet.model.GalrilioMessageString;
import galrilio.framework.core.session.GalrilioSessionContext;
import galrilio.framework.core.support.mail.GalrilioEmailSender;
import galrilio.framework.core.support.message.GalrilioMessageService;
import galrilio.framework.core.support.paser.GalrilioRequestParameterHandler;
import galrilio.framework.core.web.exchanges.GalrilioHttpExchange;
import galrilio.framework.core.web.exchanges.GalrilioHttpTraceService;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.thymeleaf.spring6.SpringTemplateEngine;

/**
 * The host application of the tests: it turns the library on by application.yml and uses it as an application does.
 */
@SpringBootApplication
public class TestApplication {

	/**
	 * WebSupportTest clears this list and then checks what was recorded. Being static, it lives as
	 * long as the class, so records from every request in the same JVM pile up until it is
	 * cleared.
	 */
	public static final List<GalrilioHttpExchange> exchanges = new ArrayList<>();

	@Bean
	GalrilioHttpTraceService traceService() {
		// The method reference is the whole trace service: each exchange handed to it is appended
		// to exchanges in call order.
		return exchanges::add;
	}

	@Bean
	GalrilioMessageService messageService() {
		// The only message the app knows: id db.saved, a pattern with one placeholder {0}, and
		// type S. The /me endpoint refers to it by id and passes the resolved user's id as that
		// argument.
		return () -> List.of(GalrilioMessageDto.builder().id("db.saved").message("Saved by {0}").type("S").build());
	}

	@Bean
	GalrilioEmailSender emailSender(JavaMailSender mailSender, SpringTemplateEngine templateEngine) {
		return new GalrilioEmailSender(mailSender, templateEngine);
	}

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	public static class User {
		private String id;
		private String name;
	}

	@RestController
	@RequestMapping("/api")
	public static class TestController {

		@Autowired
		private GalrilioSessionContext session;

		@PostMapping("/login")
		public Object login(@RequestBody User user) throws Exception {
			// Opens a session for the posted user and returns whatever openSession gives under the
			// data key token.
			return GalrilioResponseEntity.builder().build().addData("token", session.openSession(user)).close();
		}

		@GetMapping("/me")
		public Object me(User resolved) throws Exception {
			// Filled from the session by copyProperties, so the reply sets three views of the user
			// side by side: the bound parameter, getSession(User.class) and this copy.
			User copied = new User();
			session.copyProperties(copied);
			return GalrilioResponseEntity.builder()
					.message(GalrilioMessage.builder().messageId("db.saved").messageArgs(new String[] { resolved.getId() }).build())
					.build().addData("resolved", resolved).addData("session", session.getSession(User.class))
					.addData("copied", copied).close();
		}

		@PostMapping("/logout")
		public Object logout() throws Exception {
			// The session is closed before the empty reply is built.
			session.closeSession();
			return GalrilioResponseEntity.builder().build().close();
		}

		@GetMapping("/public/hello")
		public Object hello(String name) {
			return GalrilioResponseEntity.builder()
					.message(GalrilioMessage.builder().messageId("hello").messageArgs(new String[] { name }).build())
					.build().addData("greeting", "hi").addData("count", 1).close();
		}

		@GetMapping("/public/fail")
		public Object fail() {
			// Instead of adding data, the reply carries the exception with status CONFLICT, text
			// Already taken and type W.
			return GalrilioResponseEntity.builder().failResponse(new GalrilioException(HttpStatus.CONFLICT, "Already taken", "W"))
					.build().close();
		}

		@GetMapping("/public/page")
		public Object page() {
			// PageRequest.of(1, 2) is the second page of size 2, since page numbers start at 0.
			// With a total of 5 this page reports 3 pages in all, and a and b are its content.
			return GalrilioResponseEntity.builder().message(GalrilioMessageString.builder().message("paged").messageType("I").build())
					.build().addData("list", new PageImpl<>(List.of("a", "b"), PageRequest.of(1, 2), 5)).close();
		}

		@GetMapping("/public/stream")
		public void stream(boolean fail) throws Exception {
			GalrilioResponseStream stream = GalrilioResponseStream.builder().build();
			stream.write("{\"n\":1}");
			stream.write("{\"n\":2}");
			// With fail=true the error is written after both items and before the stream is
			// closed.
			if (fail) {
				stream.error(new GalrilioBusinessException("stream.fail", "2"));
			}
			stream.close();
		}

		@PostMapping("/public/parse")
		public Object parse() throws Exception {
			List<User> users = new ArrayList<>();
			// Each element matched by the JSONPath becomes a map of field name to value, which
			// readData binds to User. A body with no items array makes read throw
			// PathNotFoundException, as WebSupportTest expects.
			for (LinkedHashMap<String, String> item : GalrilioRequestParameterHandler.read("$.items[*]")) {
				users.add(GalrilioRequestParameterHandler.readData(item, User.class));
			}
			return GalrilioResponseEntity.builder().build().addData("users", users).close();
		}

		@PostMapping("/public/wrap")
		public Object wrap(HttpServletRequest request) throws Exception {
			GalrilioRequestWrapper wrapper = new GalrilioRequestWrapper(request);
			// The reader is drained twice. The test expects both strings to equal the body, so the
			// wrapper has to give the body again on each getReader call.
			return GalrilioResponseEntity.builder().build().addData("parameter", wrapper.getPatameter())
					.addData("first", IOUtils.toString(wrapper.getReader())).addData("second", IOUtils.toString(wrapper.getReader()))
					.close();
		}
	}
}
