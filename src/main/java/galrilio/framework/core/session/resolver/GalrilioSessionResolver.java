/*
 * Lets handler parameters such as hello's User come from the session. It claims only parameters
 * that carry no annotation and whose type BeanUtils does not treat as simple, and reads the stored
 * user JSON into that type.
 */
package galrilio.framework.core.session.resolver;

import galrilio.framework.core.session.GalrilioSessionContextHolder;

import org.springframework.beans.BeanUtils;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Gives a controller parameter without annotation, of a non-simple type, the session user read into that type.
 */
public class GalrilioSessionResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Parameters with any annotation, such as @RequestBody, and simple types such as String or
		// int, are left to other resolvers.
		return !parameter.hasParameterAnnotations() && !BeanUtils.isSimpleProperty(parameter.getParameterType());
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// Returns null when no user is stored on this thread.
		return GalrilioSessionContextHolder.getUser(parameter.getParameterType());
	}
}
