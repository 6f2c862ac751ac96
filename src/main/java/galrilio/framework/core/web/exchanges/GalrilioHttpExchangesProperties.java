/*
 * Binds settings under management.httpexchanges.recording. The include set starts from
 * Include.defaultIncludes(), and a configured value replaces it whole.
 */
package galrilio.framework.core.web.exchanges;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "management.httpexchanges")
public class GalrilioHttpExchangesProperties {
	/**
	 * Final and created at once, so binding fills in this object instead of replacing it.
	 */
	private final Recording recording = new Recording();

	public Recording getRecording() {
		return this.recording;
	}

	public static class Recording {
		private Set<Include> include = new HashSet<>(Include.defaultIncludes());

		public Set<Include> getInclude() {
			return this.include;
		}

		public void setInclude(Set<Include> include) {
			this.include = include;
		}
	}
}
