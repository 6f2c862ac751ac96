/*
 * Each static method works on the calling thread's own map, so a value set on one thread is seen
 * only by code on that thread. The user passes through GalrilioJsonUtil in both directions, so
 * later changes to the original object do not reach the stored copy.
 */
package galrilio.framework.core.session;

import java.util.HashMap;
import java.util.Map;

import galrilio.framework.utils.GalrilioJsonUtil;

/**
 * Per-request (thread-local) store of the session user, its token and the parsed request body.
 * The user is kept as JSON text under "GalrilioUser".
 */
public class GalrilioSessionContextHolder {

	static final String USER = "GalrilioUser";
	private static final String TOKEN = "GalrilioToken";
	private static final String PARAMETER = "GalrilioParameter";

	/**
	 * withInitial creates an empty HashMap the first time a thread asks. Getters therefore return
	 * null, not an error, before anything is set.
	 */
	private static final ThreadLocal<Map<String, Object>> threadLocal = ThreadLocal.withInitial(HashMap::new);

	public static void setUser(Object user) throws Exception {
		threadLocal.get().put(USER, user == null ? null : GalrilioJsonUtil.ToString(user));
	}

	public static <T> T getUser(Class<T> cls) throws Exception {
		Object user = getThreadLocalData(USER);
		return user == null ? null : GalrilioJsonUtil.getObject(user, cls);
	}

	public static void setToken(Object token) {
		threadLocal.get().put(TOKEN, token);
	}

	public static Object getToken() {
		return getThreadLocalData(TOKEN);
	}

	public static void setParameter(Object parameter) {
		threadLocal.get().put(PARAMETER, parameter);
	}

	public static Object getParameter() {
		return getThreadLocalData(PARAMETER);
	}

	public static Object getThreadLocalData(String name) {
		return threadLocal.get().get(name);
	}

	/**
	 * remove drops the whole map for this thread, not only one key. On a pooled thread, values
	 * would otherwise still be there for the next request.
	 */
	public static void remove() {
		threadLocal.remove();
	}
}
