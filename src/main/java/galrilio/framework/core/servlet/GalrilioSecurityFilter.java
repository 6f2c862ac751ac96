/*
 * Servlet filter that lets preflight OPTIONS requests through and requires a valid JWT for every
 * other request whose URI is not excluded. The token check is delegated to the session context.
 * Any result other than ACCESS, or an expired-token exception, stops the chain and sends a 403
 * JSON body. The session context holder is cleared after every request, whatever the outcome.
 */
package galrilio.framework.core.servlet;

import io.jsonwebtoken.ExpiredJwtException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import galrilio.framework.core.GalrilioKey;
import galrilio.framework.core.servlet.model.GalrilioCommon;
import galrilio.framework.core.servlet.model.GalrilioData;
import galrilio.framework.core.session.GalrilioSessionContext;
import galrilio.framework.core.session.GalrilioSessionContextHolder;
import galrilio.framework.utils.GalrilioJsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.PatternMatchUtils;

public class GalrilioSecurityFilter implements Filter {

	private static final Logger log = LoggerFactory.getLogger(GalrilioSecurityFilter.class);
	private final GalrilioSessionContext galrilioSession;
	
	public GalrilioSecurityFilter(GalrilioSessionContext galrilioSession) {
		this.galrilioSession = galrilioSession;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {

			String method = ((HttpServletRequest) request).getMethod();
			
			// OPTIONS requests get status 200 and still continue down the chain without a token
			// check.
			if (method.equalsIgnoreCase(HttpMethod.OPTIONS.name())) {
				((HttpServletResponse) response).setStatus(HttpStatus.OK.value());
			} else {
				
				if (isTokenRequired(request)) {
					GalrilioKey.Jwt.Code code = galrilioSession.resolveToken(request);
					// Any code other than ACCESS ends the request here with a 403, and the rest of
					// the chain is not called.
					if (GalrilioKey.Jwt.Code.ACCESS != code) {
						galrilioSecurityException((HttpServletResponse) response, (HttpServletRequest) request);
						return;
					}
				}
				
			}
			
			chain.doFilter(request, response);
			
		} catch (ExpiredJwtException e) {
			
			// An expired token thrown while resolving gets the same 403 body as a rejected one.
			galrilioSecurityException((HttpServletResponse) response, (HttpServletRequest) request);
			return;
			
		} catch (Exception e) {
			throw new ServletException(e);
		} finally { 
			// Runs on every path, including the 403 returns and wrapped exceptions.
			GalrilioSessionContextHolder.remove();
		}
	}
	
	@Override
	public void destroy() {
	}

	/**
	 * Writes a 403 with CORS headers that echo the request origin and allow credentials, so a
	 * browser client can read the JSON body. The message text is the same for every rejection
	 * cause.
	 */
	private void galrilioSecurityException(HttpServletResponse response, HttpServletRequest request) {
		String origin = request.getHeader("origin");
		response.setHeader("Access-Control-Allow-Origin", origin);
		response.setHeader("Access-Control-Allow-Credentials", "true");
		response.setHeader("Access-Control-Expose-Headers","Authorization");
		response.setStatus(HttpStatus.FORBIDDEN.value());
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		try {
			response.getWriter()
					.write(GalrilioJsonUtil.ToString(GalrilioData.builder()
							.common(GalrilioCommon.builder()
							.status("E")
							.message("JWT token is expired")
							.build()).build()));
		} catch (Exception e) {
			log.error("GalrilioSecurityFilter : {}", e);
		}
	}
	
	// True when the request URI does not match any excluded pattern, i.e. a token is required
	private boolean isTokenRequired(ServletRequest request) {
		// simpleMatch returns false for a null pattern array, so until excluded patterns are
		// registered, every URI requires a token.
		return !PatternMatchUtils.simpleMatch(GalrilioSecurityRegistrationBean.excludeUrl,
				((HttpServletRequest) request).getRequestURI());
	}
}
