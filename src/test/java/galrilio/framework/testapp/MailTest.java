/*
 * Tests GalrilioEmailSender against a GreenMail SMTP server that the extension starts for each
 * test. The cases are a plain mail with a cc, a file attachment and an in-memory report, and a
 * template mail rendered as HTML with an inline part. A nested context sets change.address, which
 * sends every mail to one address instead.
 */
package galrilio.framework.testapp;

import static org.assertj.core.api.Assertions.assertThat;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import galrilio.framework.core.model.GalrilioMailDto;
import galrilio.framework.core.support.mail.GalrilioContext;
import galrilio.framework.core.support.mail.GalrilioEmailSender;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

@SpringBootTest
class MailTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	private GalrilioEmailSender sender;

	private GalrilioMailDto mail(String subject) throws Exception {
		GalrilioMailDto dto = GalrilioMailDto.builder().build();
		dto.from("Sender", "sender@example.com");
		dto.addTo("to@example.com");
		dto.subject(subject);
		return dto;
	}

	@Test
	void mailArrivesWithCcAttachmentAndReport(@TempDir File dir) throws Exception {
		File file = new File(dir, "notes.txt");
		Files.writeString(file.toPath(), "attached notes");
		GalrilioMailDto dto = mail("Report");
		dto.addCc("cc@example.com");
		dto.mailbody("plain body");
		dto.addAttachment(file);
		dto.addReport("report.csv", "a,b".getBytes());
		sender.send(dto);

		// Index 0 is the only mail sent to that domain in this test, since GreenMail starts fresh
		// for each test.
		MimeMessage received = greenMail.getReceivedMessagesForDomain("to@example.com")[0];
		assertThat(received.getRecipients(Message.RecipientType.CC)[0].toString()).isEqualTo("cc@example.com");
		MimeMultipart parts = (MimeMultipart) received.getContent();
		String all = GreenMailUtil.getWholeMessage(received);
		assertThat(all).contains("plain body", "notes.txt", "report.csv");
		// Three parts match the three things added to the dto: the plain body, notes.txt and
		// report.csv.
		assertThat(parts.getCount()).isEqualTo(3);
		// sendMessage returns the message as bytes, and the test expects them to read as text that
		// includes the Subject header.
		assertThat(new String(sender.sendMessage(dto))).contains("Subject: Report");
	}

	@Test
	void templateMailArrivesAsHtmlWithInlinePartAndAttachments(@TempDir File dir) throws Exception {
		File file = new File(dir, "notes.txt");
		Files.writeString(file.toPath(), "attached notes");
		GalrilioMailDto dto = mail("Welcome");
		dto.setTemplatePath("mail");
		// Renders the template named mail with an English locale and a name variable. The
		// assertion below expects "Dear Kim" in the output.
		dto.setContext(new GalrilioContext(Locale.ENGLISH, Map.of("name", "Kim")));
		dto.addAttachment(file);
		dto.addReport("report.csv", "a,b".getBytes());
		// The map key logo is expected to come out as the inline part's Content-ID header.
		sender.send(dto, Map.of("logo", new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2 }, "image/png"))));

		String all = GreenMailUtil.getWholeMessage(greenMail.getReceivedMessages()[0]);
		assertThat(all).contains("text/html", "Dear Kim", "Content-ID: <logo>", "notes.txt", "report.csv");
	}

	@Nested
	@TestPropertySource(properties = "galrilio.mail.properties.change.address=boss@example.com")
	class ChangeAddress {

		@Autowired
		private GalrilioEmailSender redirectingSender;

		@Test
		void changeAddressReplacesRecipients() throws Exception {
			GalrilioMailDto dto = mail("Redirected");
			dto.addCc("cc@example.com");
			dto.mailbody("<b>hi</b>", true);
			redirectingSender.send(dto);

			// Both the to and the cc recipients are replaced, so neither original domain receives
			// anything.
			assertThat(greenMail.getReceivedMessagesForDomain("boss@example.com")).hasSize(1);
			assertThat(greenMail.getReceivedMessagesForDomain("to@example.com")).isEmpty();
			assertThat(greenMail.getReceivedMessagesForDomain("cc@example.com")).isEmpty();
		}
	}
}
