/*
 * Collects a JSON response body in memory and sends it in one piece at the end of a request.
 * Callers call write once per data item, optionally call error to record a failure, then call
 * close. close finishes the data array, appends a "common" object with status and message, and
 * writes the whole buffer to the servlet response as UTF-8. Before that it adds the session token
 * as an Authorization header and a galrilio cookie. For items a and b the body is {"data":
 * [a,b],"common":{...}}.
 */
package galrilio.framework.core.servlet;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import galrilio.framework.core.context.GalrilioMessageAccessor;
import galrilio.framework.core.lang.GalrilioBusinessException;
import galrilio.framework.core.servlet.model.GalrilioCommon;
import galrilio.framework.core.session.GalrilioSessionContextHolder;
import galrilio.framework.core.util.GalrilioBeanUtils;
import galrilio.framework.utils.GalrilioJsonUtil;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseCookie;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class GalrilioResponseStream {
	
	/**
	 * True until the envelope opening has been buffered; close checks it so a stream that received
	 * no items still gets an opening.
	 */
	@Builder.Default
	private boolean startTag = true;

	@Builder.Default
	private StringBuffer sb = new StringBuffer();

	private GalrilioCommon common;
	private HttpServletResponse response;

	@Builder.Default
	private String errorCode = "E";
	
	@Builder.Default
	private String successCode = "S";
	
	@Value("${galrilio.security.sameSite:#{null}}")
	private String sameSite;
	@Value("${galrilio.security.secure:#{null}}")
	private boolean secure;
	@Value("${galrilio.security.httpOnly:#{null}}")
	private boolean httpOnly;

	/**
	 * The first call binds to the current request's response, sets the JSON headers and buffers
	 * the opening plus the item. Later calls prefix a comma. Nothing reaches the client before
	 * close.
	 */
	public void write(String responseData) throws Exception {

		if (response == null) {
			
			// First write: bind to the current response and open the JSON envelope
			RequestAttributes request = RequestContextHolder.getRequestAttributes();
			// The cast requires the call to run on a servlet request thread with Spring request
			// attributes bound.
			response = ((ServletRequestAttributes) request).getResponse();
			response.setHeader("content-type", "application/json");
			response.setCharacterEncoding("utf-8");

			if (this.startTag) {
				responseWrite("{");
				responseWrite("\"data\": [");
				responseWrite(responseData);
				this.startTag = false;
			}
		} else {
			if (!this.startTag) {
				responseWrite(",");
			}
			responseWrite(responseData);
		}

	}
	
	
	/**
	 * Marks the response as failed; close then writes the error status instead of the success
	 * code. Business exceptions get a message and type looked up by message id; any other
	 * exception gets its own message with type E.
	 */
	public void error(Exception e) {
		
		if(common == null) {
			common =  GalrilioCommon.builder()
			.status(errorCode)
			.build();
		}
		
		// Overwrites the status of a common object that was set earlier.
		common.setStatus(errorCode);
		
		if (e instanceof GalrilioBusinessException) {
			
			GalrilioBusinessException ex = (GalrilioBusinessException) e;
			GalrilioMessageAccessor message = GalrilioBeanUtils.getBean(GalrilioMessageAccessor.class);
			common.setMessage(message.getMessageConvert(ex.getMessageId(),ex.getArguments()));
			common.setMessageType(message.getMessageType(ex.getMessageId()));
			
		}else {
			
			common.setMessage(e.getMessage());
			common.setMessageType("E");
			
		}
	}

	
	
	
	public void close() throws Exception {
		Object token = GalrilioSessionContextHolder.getToken();
		ResponseCookie cookie=null;
		if(token != null && !token.equals("")) {
			cookie= ResponseCookie.from("galrilio", token.toString())
					.sameSite(sameSite)
					.secure(secure)
					.httpOnly(httpOnly)
					.path("/")
					.build();
		}
		// With no items written, write("") still binds the response and opens the envelope, so the
		// body becomes {"data": [],...}.
		if(startTag) {
			write("");
		}
		
		if (response != null) {
			
			if (token != null && !token.equals("")) {
				response.addHeader("Authorization", "Bearer "+token.toString());
			}
			
			if(cookie != null) {
				response.addHeader("Set-Cookie", cookie.toString());				
			}
			
			// Without a prior error, common carries only the success status.
			if (common == null) {
				common = GalrilioCommon.builder().status(successCode).build();
			}

			responseWrite("],");
			responseWrite("\"common\":" + GalrilioJsonUtil.ToString(common));
			responseWrite("}");

			response.getOutputStream().write(this.sb.toString().getBytes(StandardCharsets.UTF_8));
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}

	}

	private void responseWrite(String str) throws IOException {
		sb.append(str);
	}

}
