/*
 * Mutable description of an outgoing mail: sender, subject, body, to and cc recipients, file and
 * in-memory report attachments, plus a settable context and template path. Address methods parse
 * strings into InternetAddress and may throw while doing so. Attachments are wrapped in the nested
 * FileAttachment or ReportAttachment holders. The no-argument constructor creates all four lists
 * empty, so the add methods can append right away.
 */
package galrilio.framework.core.model;

import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galrilio.framework.core.support.mail.GalrilioContext;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.web.multipart.MultipartFile;

/**
 * The all-arguments constructor stores the lists exactly as passed instead of creating empty ones.
 */
@AllArgsConstructor
@Getter
@ToString
public class GalrilioMailDto {

	private InternetAddress from;

	private String subject;

	private String mailbody;

	private List<InternetAddress> to;

	private List<InternetAddress> cc;

	private List<FileAttachment> attachment;

	private List<ReportAttachment> reports;

	@Setter
	private GalrilioContext context;

	@Setter
	private String templatePath;

	/**
	 * Lombok's isHtml getter is suppressed; getHtml below is the only accessor for this flag.
	 */
	@Getter(AccessLevel.NONE)
	@Setter
	private boolean html = false;

	/**
	 * The builder has no properties to set, so build() just returns an instance with empty lists
	 * and html false.
	 */
	@Builder
	public GalrilioMailDto() {
		to = new ArrayList<>();
		cc = new ArrayList<>();
		attachment = new ArrayList<>();
		reports = new ArrayList<>();
	}

	public boolean getHtml() {
		return html;
	}

	public void subject(String subject) {
		this.subject = subject;
	}

	public void from(String emlAddr) throws Exception {
		from(null, emlAddr);
	}

	public void from(String fromName, String emlAddr) throws Exception {
		// A null name leaves the address without a display name.
		this.from = new InternetAddress(emlAddr, fromName);
	}

	public void addTo(String emlAddr) throws Exception {
		addTo(null, emlAddr);
	}

	public void addTo(String toName, String emlAddr) throws Exception {
		this.to.add(new InternetAddress(emlAddr, toName));
	}

	public void addCc(String emlAddr) throws Exception {
		addCc(null, emlAddr);
	}

	public void addCc(String ccName, String emlAddr) throws Exception {
		this.cc.add(new InternetAddress(emlAddr, ccName));
	}

	public void addAttachment(Object oFile) throws Exception {
		// A MultipartFile is named by its client-supplied original filename and a File by its last
		// path element; any other type is ignored without error.
		if (oFile instanceof MultipartFile) {
			MultipartFile file = (MultipartFile) oFile;
			this.attachment.add(GalrilioMailDto.FileAttachment.builder() //
							   .file(file) //
							   .fileName(file.getOriginalFilename()) //
							   .build()
			);
		} else if (oFile instanceof File) {
			File diskFile = (File) oFile;
			this.attachment.add(GalrilioMailDto.FileAttachment.builder() //
							   .file(diskFile) //
							   .fileName(diskFile.getName()) //
							   .build()
			);
		}
	}

	public void addAttachment(List<Object> files) throws Exception {
		for (Iterator<Object> iterator = files.iterator(); iterator.hasNext();) {
			this.addAttachment(iterator.next());
		}
	}

	/**
	 * Reports stay as raw bytes under the given name, unlike FileAttachment, which holds a
	 * MultipartFile or File.
	 */
	public void addReport(String reportName, byte[] report) throws Exception {
		this.reports.add(GalrilioMailDto.ReportAttachment.builder() //
							   .file(report) //
							   .fileName(reportName) //
							   .build()
		);
	}

	/**
	 * Leaves the html flag at its current value, false unless set earlier.
	 */
	public void mailbody(String mailbody) throws Exception {
		this.mailbody = mailbody;
	}

	public void mailbody(String mailbody, boolean html) throws Exception {
		this.mailbody = mailbody;
		this.html = html;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	@Builder
	@ToString
	public static class FileAttachment {
		private String fileName;
		/**
		 * Holds either a MultipartFile or a File, depending on what addAttachment received.
		 */
		private Object file;
	}

	@AllArgsConstructor
	@NoArgsConstructor
	@Data
	@Builder
	@ToString
	public static class ReportAttachment {
		private String fileName;
		private byte[] file;
	}
}
