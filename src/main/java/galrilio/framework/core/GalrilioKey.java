/*
 * Holds the three outcomes of judging a JWT, which GalrilioSessionContext.resolveToken returns.
 */
package galrilio.framework.core;

public class GalrilioKey {

	public static class Jwt {

		public enum Code {
			ACCESS, DENIED, EXPIRED
		}
	}
}
