/*
 * Post-processes every controller response body before it is written. A GalrilioData body gets its
 * common block filled in and the session token written out as a cookie and an Authorization
 * header. Message ids are resolved to text, and a single-entry data map is unwrapped, with page
 * metadata split out of a Spring Data Page. Success handling runs first and failure handling
 * second, so an exception carried in the body overrides the success status and message.
 */
package galrilio.framework.core.servlet;

import java.util.LinkedHashMap;

import galrilio.framework.core.context.GalrilioMessageAccessor;
import galrilio.framework.core.lang.GalrilioException;
import galrilio.framework.core.servlet.model.GalrilioCommon;
import galrilio.framework.core.servlet.model.GalrilioData;
import galrilio.framework.core.servlet.model.GalrilioMessage;
import galrilio.framework.core.servlet.model.GalrilioMessageString;
import galrilio.framework.core.servlet.model.GalrilioPage;
import galrilio.framework.core.session.GalrilioSessionContextHolder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
public class GalrilioResponseBodyAdvice<T> implements ResponseBodyAdvice<T> {

	@Autowired
	private GalrilioMessageAccessor message;
	
	@Value("${galrilio.security.sameSite:#{null}}")
	private String sameSite;
    
    @Value("${galrilio.security.secure:false}")
    private boolean secure;
    
    @Value("${galrilio.security.httpOnly:false}")
    private boolean httpOnly;
  
    @Override
	public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
		// Returning true for all return types and converters means beforeBodyWrite sees every
		// body, and filtering by type happens there.
		return true;
	}

	@Override
	public T beforeBodyWrite(T body, MethodParameter returnType, MediaType selectedContentType,
			Class<? extends HttpMessageConverter<?>> selectedConverterType, 
			ServerHttpRequest request,
			ServerHttpResponse response) {
		
		try {
			
			if(body instanceof GalrilioData) {
				
				this.successResponse((GalrilioData) body , response);
				
				// This runs after successResponse, so common is non-null here and the exception's
				// message and type replace whatever the success path set.
				GalrilioException ex = ((GalrilioData)body).getEx();
				if(ex != null) {
					failResponse((GalrilioData)body,ex);
				}
			}
		}catch (Exception e) {
			// Errors are printed and swallowed, so the body is still written, possibly only partly
			// processed.
			e.printStackTrace();
		} finally {
			// Placed in finally so the session context is cleared even when processing throws.
			GalrilioSessionContextHolder.remove();
		}
		return body;
	}

	private void failResponse(GalrilioData body, GalrilioException ex) {
		
		GalrilioCommon common = body.getCommon();
		common.setStatus("E");
		common.setMessage(ex.getMessage());
		common.setMessageType(ex.getType());
		
		body.setCommon(common);
	}
	
	

	private void successResponse(GalrilioData body, ServerHttpResponse response) {

		GalrilioCommon common = body.getCommon();
		
		if(common == null) {
			common = GalrilioCommon.builder().build();
		}
		
		try {
			
			Object token = GalrilioSessionContextHolder.getToken();
			
			//Custom Token을 쿠키에 셋팅
			ResponseCookie cookie = null;
			// A non-empty token goes into a cookie named galrilio. Otherwise a cookie with no
			// value and maxAge 0 tells the browser to delete any earlier one.
			if (token != null && !token.equals("")) {
				cookie =
		                ResponseCookie.from("galrilio", token.toString())
		                    .sameSite(sameSite)
		                    .secure(secure)
		                    .httpOnly(httpOnly)
		                    .path("/")
		                    .build();
			} else {
				cookie =
		                ResponseCookie.from("galrilio", null)
		                    .sameSite(sameSite)
		                    .maxAge(0)
		                    .secure(secure)
		                    .httpOnly(httpOnly)
		                    .path("/")
		                    .build();

			}
	        
	        // The cast assumes a servlet response; the same token is also sent as a Bearer
	        // Authorization header.
	        if(token != null && !token.equals("")) {
	    		((ServletServerHttpResponse) response).getServletResponse().addHeader(HttpHeaders.AUTHORIZATION,"Bearer " + token.toString());
	        }
	        
	        if(cookie != null) {
	        	((ServletServerHttpResponse) response).getServletResponse().addHeader(HttpHeaders.SET_COOKIE,cookie.toString());
	    	}
	        
	        // A status already set, for instance through GalrilioResponseEntity.status, is kept;
	        // only a missing one becomes S.
	        if(common.getStatus() == null) {
	        	common.setStatus("S");
	        }
	        
	        // A GalrilioMessageString carries ready text and type. A GalrilioMessage carries an id
	        // that GalrilioMessageAccessor turns into text, substituting args when present, and
	        // its type is looked up by the same id.
	        if(body.getMessage() != null) {
	        	if(body.getMessage() instanceof GalrilioMessageString) {
	        		GalrilioMessageString galrilioMessageString = (GalrilioMessageString) body.getMessage();
					common.setMessage(galrilioMessageString.getMessage());
					common.setMessageType(galrilioMessageString.getMessageType());
	        	} else if(body.getMessage() instanceof GalrilioMessage) {
					String messageStr = null;
	        		GalrilioMessage galrilioMessage = (GalrilioMessage) body.getMessage();
	        		if(galrilioMessage.getMessageArgs() != null) {
		        		messageStr = message.getMessageConvert(galrilioMessage.getMessageId(),galrilioMessage.getMessageArgs());
	        		} else {
	        			messageStr = message.getMessage(galrilioMessage.getMessageId());
	        		}
	        		common.setMessage(messageStr);
					common.setMessageType(message.getMessageType(galrilioMessage.getMessageId()));
	        	}
	        }
	        
	        // GalrilioResponseEntity keeps its data in a LinkedHashMap, so its responses take this
	        // branch whenever data was added.
	        if(body.getData() instanceof LinkedHashMap<?, ?>) {
	        		multiData(body);	        	
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		// Set outside the try so a default common block is attached even if cookie or message
		// handling threw.
		body.setCommon(common);
	}

	private GalrilioData multiData(GalrilioData body) {

		String[] names = ((LinkedHashMap<?,?>)body.getData()).keySet().toArray(new String[0]); 
		
		// Only a map with exactly one entry is unwrapped: addData(list) gives {data: list}, and
		// the body's data becomes the list itself. Two or more entries keep their names.
		if(names.length == 1) {
			body.setData( createPage(((LinkedHashMap<?,?>)body.getData()).get(names[0]),body));
		} 
		
		return body; 
	}

	private Object createPage(Object data,GalrilioData body) {
		// For a Page with number 0, size 20 and 45 elements, page gets totalPages 3 and data
		// becomes that page's content list. Any other value is returned as is.
		if(data instanceof Page<?>) {
        	body.setPage(
        			GalrilioPage.builder()
	        		.pageNumber(((Page<?>)data).getNumber())
	        		.pageSize(((Page<?>)data).getSize())
	        		.totalCount(((Page<?>)data).getTotalElements())
	        		.totalPages(((Page<?>)data).getTotalPages())
	        		.build());
        	data = ((Page<?>)data).getContent();
		}
		return data;
		
	}
}
