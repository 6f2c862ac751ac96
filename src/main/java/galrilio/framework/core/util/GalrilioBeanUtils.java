package galrilio.framework.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Static access to the running application's beans; registered through the auto-configuration imports.
 */
public class GalrilioBeanUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> cls) {
		// Usable only after Spring has set the context; getBean fails unless exactly one bean
		// matches the type.
		return context.getBean(cls);
	}
}
