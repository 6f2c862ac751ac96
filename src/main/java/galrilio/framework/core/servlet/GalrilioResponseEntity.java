/*
 * Builder for controller return values. Data entries, extra headers, status, code, message and an
 * optional exception are collected through chained calls. close then turns them into a
 * ResponseEntity whose body is a GalrilioData, which GalrilioResponseBodyAdvice completes.
 */
package galrilio.framework.core.servlet;

import java.util.LinkedHashMap;

import galrilio.framework.core.lang.GalrilioException;
import galrilio.framework.core.servlet.model.GalrilioCommon;
import galrilio.framework.core.servlet.model.GalrilioData;
import galrilio.framework.core.servlet.model.Message;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GalrilioResponseEntity {

	private LinkedHashMap<String,Object> data;
	private MultiValueMap<String, String> httpHeaders;
	private GalrilioException failResponse;
	private Message message;
	private GalrilioCommon common;
	private String status;

	/*
	 * final return object
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public <T> T colse() {
		// Gives the same result as close; the failure check here repeats the one close makes.
		if(failResponse != null) {
			return (T) ResponseEntity.status(failResponse.getStatus()).body(build());
		}
		
		return this.close();
	}
	
	/*
	 * final return object
	 */
	@SuppressWarnings("unchecked")
	public <T> T close() {
		// With an exception set, the HTTP status comes from the exception, and any added headers
		// are not sent.
		if(failResponse != null) {
			return (T) ResponseEntity.status(failResponse.getStatus()).body(build());
		}
		
		if(httpHeaders != null) {
			// Headers collected by addHeader are copied onto the response; with none added, a
			// plain 200 is returned.
			return (T) ResponseEntity.ok().headers(headers -> headers.addAll(httpHeaders)).body(build());
		}
		
		return (T) ResponseEntity.ok(build());
	}
	
	/*
	 * add data
	 */
	public GalrilioResponseEntity addData(String name, Object data) {
		if(this.data == null) {
			this.data = new LinkedHashMap<String,Object>();
		}
		this.data.put(name, data);
		return this;
	}
	
	/*
	 * add header
	 */
	public GalrilioResponseEntity addHeader(String headerName, String headerValue) {
		if(this.httpHeaders == null) {
			this.httpHeaders = new LinkedMultiValueMap<>();
		}
		this.httpHeaders.add(headerName, headerValue);
		return this;
	}
	
	/*
	 * add data
	 */
	public GalrilioResponseEntity addData(Object data) {
		if(this.data == null) {
			this.data = new LinkedHashMap<String,Object>();
		}
		// Uses the key data, so a response built only with this call is unwrapped to the bare
		// value by the advice; repeated calls overwrite it.
		this.data.put("data", data);
		return this;
	}
	
	/*
	 * add status data
	 */
	public GalrilioResponseEntity status(String status) {
		// status and code share one common block, which is created on first use.
		if(this.common == null) {
			this.common = GalrilioCommon.builder().status(status).build();
		} else {
			this.common.setStatus(status);
		}
		return this;
	}
	
	/*
	 * add code data
	 */
	public GalrilioResponseEntity code(String code) {
		if(this.common == null) {
			this.common = GalrilioCommon.builder().code(code).build();
		} else {
			this.common.setCode(code);
		}
		return this;
	}
	
	/**
	 * 
	 * JSON Data 없는 Item Clear 
	 */
	public static ResponseEntity<Void> noneData() {
		return GalrilioResponseEntity.builder().build().close();
	}

	@SuppressWarnings("unchecked")
	private <T> T build() {
		
		// A status set on the field through the builder replaces the whole common block and drops
		// a code set through code().
		if(status != null) {
			this.common = GalrilioCommon.builder().status(status).build();
		}
		
		return (T) GalrilioData.builder()
				.ex(this.failResponse)
				.message(this.message)
				.data(this.data)
				.common(this.common).build();
	}
	
}
