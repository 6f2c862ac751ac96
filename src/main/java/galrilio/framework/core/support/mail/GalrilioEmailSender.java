/*
 * Builds a UTF-8 multipart MIME message from a GalrilioMailDto with Spring's MimeMessageHelper,
 * then either sends it through the JavaMailSender or serializes it to bytes. All three entry
 * points share the same steps in order: sender and subject, recipients (possibly redirected), file
 * and report attachments, then the body. The body is either a Thymeleaf template rendered with the
 * DTO's context or the DTO's plain body text. The two-argument send also embeds inline resources
 * keyed by Content-ID. Any exception from these steps is wrapped in GalrilioMailException.
 */
package galrilio.framework.core.support.mail;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import galrilio.framework.core.lang.GalrilioMailException;
import galrilio.framework.core.model.GalrilioMailDto;
import galrilio.framework.utils.GalrilioStringUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.web.multipart.MultipartFile;
import org.thymeleaf.spring6.SpringTemplateEngine;

/**
 * <pre>
 * 내용 : 메일 전송
 * 1. GalrilioMailDto 를 타켓으로 이메일을 전송한다.
 * </pre>
 */
public class GalrilioEmailSender {

    /**
     * Supplied once through the constructor; every method uses it to create messages, and the send
     * methods also use it to deliver them.
     */
    private JavaMailSender mailSender;
    /**
     * Renders the DTO's template path with the DTO's context into the HTML body string.
     */
    private SpringTemplateEngine templateEngine;

    /**
     * Filled from the property with a null default. When it is set, every method sends only to
     * this single address and never sets Cc.
     */
    @Value("${galrilio.mail.properties.change.address:#{null}}")
    private String changeAddress;

    public GalrilioEmailSender(JavaMailSender mailSender, SpringTemplateEngine templateEngine) {
        this.mailSender = mailSender;
        this.templateEngine = templateEngine;
    }

    /**
     * Sends the message immediately. The DTO's to, cc, attachment and report collections are
     * iterated or sized without null checks, so each one must be non-null, though it may be empty.
     */
    public void send(GalrilioMailDto mailDto)throws GalrilioMailException {

        try {
            MimeMessage msg = this.mailSender.createMimeMessage();
            // Passing true selects multipart mode, which addAttachment requires. UTF-8 is used for
            // the subject, the text and the headers.
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, "UTF-8");
            helper.setFrom(mailDto.getFrom());

            helper.setSubject(mailDto.getSubject());

            // With no override, each To address in the DTO is used. With an override, the DTO's To
            // list is ignored entirely.
            if (this.changeAddress == null) {
                helper.setTo(mailDto.getTo().toArray(new InternetAddress[0]));
            } else {
                helper.setTo(this.changeAddress);
            }
            // Cc is set only when there is no override and the list has at least one address. An
            // override therefore drops Cc as well as the original To.
            if (this.changeAddress == null && mailDto.getCc().size() > 0) {
                helper.setCc(mailDto.getCc().toArray(new InternetAddress[0]));
            }

            // An entry whose file is neither a MultipartFile nor a File is not attached. A
            // MultipartFile keeps its client-side original name, and a File keeps its name on
            // disk.
            for(GalrilioMailDto.FileAttachment attachment : mailDto.getAttachment()){
                if(attachment.getFile() instanceof MultipartFile){
                    MultipartFile file = (MultipartFile)attachment.getFile();
                    helper.addAttachment(file.getOriginalFilename(), file);
                }else if(attachment.getFile() instanceof File){
                    File file = (File) attachment.getFile();
                    helper.addAttachment(file.getName(), file);
                }
            }

            for (GalrilioMailDto.ReportAttachment attachment : mailDto.getReports()) {
                // The file name is MIME-encoded so non-ASCII names survive in headers. The
                // report's byte array is wrapped as an in-memory resource.
                helper.addAttachment(MimeUtility.encodeText(attachment.getFileName()), new ByteArrayResource(attachment.getFile()));
            }

            String mailBody;
            // A non-empty template path takes precedence over the mail body. It also sets the
            // DTO's html flag to true, which changes the caller's object.
            if(!GalrilioStringUtils.isEmpty(mailDto.getTemplatePath())){
                mailBody = templateEngine.process(mailDto.getTemplatePath(), mailDto.getContext());
                mailDto.setHtml(true);
            }else{
                mailBody = mailDto.getMailbody();
            }

            // The html flag decides whether the body goes out as text/html or text/plain. A
            // template-rendered body is always treated as HTML because of the flag set above.
            helper.setText(mailBody, mailDto.getHtml());

            mailSender.send(msg);
        }catch (Exception e) {
            throw new GalrilioMailException(e);
        }
    }

    /**
     * Builds the message exactly as send does but never sends it, and returns its raw RFC 822
     * bytes.
     */
    public byte[] sendMessage(GalrilioMailDto mailDto)throws GalrilioMailException {

        try {
            MimeMessage msg = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, "UTF-8");
            helper.setFrom(mailDto.getFrom());

            helper.setSubject(mailDto.getSubject());

            if (this.changeAddress == null) {
                helper.setTo(mailDto.getTo().toArray(new InternetAddress[0]));
            } else {
                helper.setTo(this.changeAddress);
            }

            if (this.changeAddress == null && mailDto.getCc().size() > 0) {
                helper.setCc(mailDto.getCc().toArray(new InternetAddress[0]));
            }

            for(GalrilioMailDto.FileAttachment attachment : mailDto.getAttachment()){
                if(attachment.getFile() instanceof MultipartFile){
                    MultipartFile file = (MultipartFile)attachment.getFile();
                    helper.addAttachment(file.getOriginalFilename(), file);
                }else if(attachment.getFile() instanceof File){
                    File file = (File) attachment.getFile();
                    helper.addAttachment(file.getName(), file);
                }
            }

            for (GalrilioMailDto.ReportAttachment attachment : mailDto.getReports()) {
                helper.addAttachment(MimeUtility.encodeText(attachment.getFileName()), new ByteArrayResource(attachment.getFile()));
            }

            String mailBody;
            if(!GalrilioStringUtils.isEmpty(mailDto.getTemplatePath())){
                mailBody = templateEngine.process(mailDto.getTemplatePath(), mailDto.getContext());
                mailDto.setHtml(true);
            }else{
                mailBody = mailDto.getMailbody();
            }

            helper.setText(mailBody, mailDto.getHtml());

            // writeTo serializes the headers and all multipart sections into memory, so large
            // attachments make an equally large array.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            msg.writeTo(baos);

            return baos.toByteArray();
        }catch (Exception e) {
            throw new GalrilioMailException(e);
        }
    }

    /**
     * No template-path check is made, so a template path is required here. Each map key becomes a
     * Content-ID that the rendered HTML can reference as cid:key.
     */
    public void send(GalrilioMailDto mailDto, Map<String, DataHandler> handlers)throws GalrilioMailException {

        try {
            MimeMessage msg = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, "UTF-8");
            helper.setFrom(mailDto.getFrom());

            helper.setSubject(mailDto.getSubject());

            if (this.changeAddress == null) {
                helper.setTo(mailDto.getTo().toArray(new InternetAddress[0]));
            } else {
                helper.setTo(this.changeAddress);
            }
            if (this.changeAddress == null && mailDto.getCc().size() > 0) {
                helper.setCc(mailDto.getCc().toArray(new InternetAddress[0]));
            }

            for(GalrilioMailDto.FileAttachment attachment : mailDto.getAttachment()){
                if(attachment.getFile() instanceof MultipartFile){
                    MultipartFile file = (MultipartFile)attachment.getFile();
                    helper.addAttachment(file.getOriginalFilename(), file);
                }else if(attachment.getFile() instanceof File){
                    File file = (File) attachment.getFile();
                    helper.addAttachment(file.getName(), file);
                }
            }

            for (GalrilioMailDto.ReportAttachment attachment : mailDto.getReports()) {
                helper.addAttachment(MimeUtility.encodeText(attachment.getFileName()), new ByteArrayResource(attachment.getFile()));
            }

            // The related subtype groups the HTML part with the inline resources it references.
            MimeMultipart multipart = new MimeMultipart("related");

            // The body is always rendered as HTML and set as the first part of the related
            // multipart.
            String mailBody = templateEngine.process(mailDto.getTemplatePath(), mailDto.getContext());
            //지정된 텍스트의 메일 파트 생성
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(mailBody, "text/html");
            //메일 멀티파트에 메일 파트을 추가
            multipart.addBodyPart(messageBodyPart);
            //여러개 포함시키기
            String[] keys = handlers.keySet().toArray(new String[] {});

            for(int i=0; i<keys.length; i++) {
                messageBodyPart = new MimeBodyPart();
                //DataHandler로 부터 얻은 DataSource를 추가
                messageBodyPart.setDataHandler(handlers.get(keys[i]));
                // Content-ID values must be wrapped in angle brackets. For example, key logo
                // becomes <logo> and is matched by src="cid:logo" in the HTML.
                messageBodyPart.setHeader("Content-ID", "<" + keys[i] + ">");
                //메일 멀티파트에 파일 파트를 추가
                multipart.addBodyPart(messageBodyPart);
            }

            //helper의 related 파트(mixed 루트의 첫 파트)에 넣어 위의 첨부 파일을 유지
            helper.getRootMimeMultipart().getBodyPart(0).setContent(multipart);

            // Delivery happens only after the related multipart has replaced the helper's first
            // body part.
            mailSender.send(msg);
        }catch (Exception e) {
            throw new GalrilioMailException(e);
        }
    }
}
