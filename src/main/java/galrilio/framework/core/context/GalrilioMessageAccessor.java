/*
 * Wraps a CombinedResourceBundle that is filled from DTOs, YAML resources or classpath basenames
 * at construction, and can take more DTOs or resources later. Lookups first make sure the key ends
 * in ".message" or ".type". They then try that key suffixed with the current thread's language
 * from LocaleContextHolder, and fall back to the unsuffixed key if that lookup throws.
 * getMessageConvert adds positional placeholder substitution on top of getMessage.
 */
package galrilio.framework.core.context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galrilio.framework.core.model.GalrilioMessageDto;

import lombok.Data;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.io.Resource;

@Data
public class GalrilioMessageAccessor {

	private CombinedResourceBundle bundle;

	public GalrilioMessageAccessor() {
		bundle = new CombinedResourceBundle();
	}

	public GalrilioMessageAccessor(List<GalrilioMessageDto> messageList, Resource... resources) {
		bundle = new CombinedResourceBundle();
		// DTOs load first, so a resource key equal to a DTO key overwrites the DTO value.
		bundle.bundleDtoLoad(messageList);
		bundle.bundleResourceLoad(resources);
	}

	public GalrilioMessageAccessor(String... basenames) {
		bundle = new CombinedResourceBundle();
		bundle.bundleNameLoad(Arrays.asList(basenames));
	}

	public GalrilioMessageAccessor(List<GalrilioMessageDto> messageList) {
		bundle = new CombinedResourceBundle();
		bundle.bundleDtoLoad(messageList);
	}

	public GalrilioMessageAccessor(Resource... resources) {
		bundle = new CombinedResourceBundle();
		bundle.bundleResourceLoad(resources);
	}

	public void addMessageAccessor(List<GalrilioMessageDto> messageList) {
		bundle.bundleDtoLoad(messageList);
	}

	public void addMessageAccessor(Resource... resources) {
		bundle.bundleResourceLoad(resources);
	}

	public String getMessage(String name) {
		// "E001" and "E001.message" both end up looking up "E001.message".
		if (!name.endsWith(".message")) {
			name = name + ".message";
		}
		try {
			// With locale "ko_KR" this tries "E001.message.ko"; if the plain fallback key is also
			// missing, its MissingResourceException reaches the caller.
			return this.bundle.getString(name + "." + getLocale(LocaleContextHolder.getLocale().toString()));
		} catch (Exception e) {
			return this.bundle.getString(name);
		}
	}

	public String getMessageType(String name) {
		if (!name.endsWith(".type")) {
			name = name + ".type";
		}
		try {
			return this.bundle.getString(name + "." + getLocale(LocaleContextHolder.getLocale().toString()));
		} catch (Exception e) {
			return this.bundle.getString(name);
		}
 	}

	public String getMessageConvert(String name, String[] convert) {
		String message = this.getMessage(name);
		if (convert != null) {
			for (int i = 0; i < convert.length; i++) {
				// Every "{0}" becomes convert[0], every "{1}" becomes convert[1], and so on, as
				// literal text replacement.
				message = message.replace("{" + i + "}", convert[i]);
			}
		}
		return message;
	}

	private String getLocale(String locale) {
		// Keeps only the part before the first underscore: "en_US" gives "en", while "en" is
		// returned unchanged.
		if (locale.indexOf("_") > 0) {
			int startIdx = locale.indexOf("_");
			locale = locale.substring(0, startIdx);
		}
		return locale;
	}

	public Map<String, String> getAllMessages() {
		return this.bundle.getCombinedResources();
	}
}
