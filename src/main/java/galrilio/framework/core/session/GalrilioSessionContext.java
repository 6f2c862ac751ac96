/*
 * Session contract. openSession returns a token for a detail object, resolveToken judges a request
 * as a Jwt.Code, and the user can be read as a type or copied onto a target.
 */
package galrilio.framework.core.session;

import jakarta.servlet.ServletRequest;

import galrilio.framework.core.GalrilioKey;

public interface GalrilioSessionContext {

	String openSession(Object detail) throws Exception;

	GalrilioKey.Jwt.Code resolveToken(ServletRequest request) throws Exception;

	void closeSession() throws Exception;

	<T> T getSession(Class<?> cls) throws Exception;

	void copyProperties(Object target) throws Exception;
}
