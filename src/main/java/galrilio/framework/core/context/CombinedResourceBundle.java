/*
 * Merges messages from named classpath YAML files, arbitrary YAML resources and message DTOs into
 * one insertion-ordered string map, and serves that map through the standard ResourceBundle
 * lookup. Each load method writes into the same map, so a later load replaces the value of any key
 * already present. Spring's YamlPropertiesFactoryBean flattens each YAML file into property keys.
 * Language-specific entries get the language appended as a final key segment, which lets callers
 * try a localized key first and fall back to the plain one.
 */
package galrilio.framework.core.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import galrilio.framework.core.model.GalrilioMessageDto;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class CombinedResourceBundle extends ResourceBundle {

	/**
	 * Insertion order drives getKeys; re-putting an existing key replaces its value but keeps its
	 * original position.
	 */
	private Map<String, String> combinedResources = new LinkedHashMap<>();

	public void bundleNameLoad(List<String> bundleNames) {
		bundleNames.forEach(bundleName -> {
			YamlPropertiesFactoryBean bundle = new YamlPropertiesFactoryBean();
			// Each name maps to "<name>.yml" on the classpath, e.g. "messages" loads messages.yml,
			// and its keys are stored without any language suffix.
			bundle.setResources(new Resource[] { new ClassPathResource(bundleName + ".yml") });
			Enumeration<Object> keysEnumeration = bundle.getObject().keys();
			ArrayList<Object> keysList = Collections.list(keysEnumeration);
			keysList.forEach(key -> combinedResources.put(String.valueOf(key), String.valueOf(bundle.getObject().get(key))));
		});
	}

	public void bundleDtoLoad(List<GalrilioMessageDto> messageList) {
		messageList.forEach(galrilioMessageDto -> {
			// A DTO with id "E001" and language "ko" writes "E001.message.ko" and "E001.type.ko",
			// then also the plain "E001.message" and "E001.type", so the plain keys hold whichever
			// DTO for that id came last.
			if (galrilioMessageDto.getLanguage() != null) {
				combinedResources.put(galrilioMessageDto.getId() + ".message." + galrilioMessageDto.getLanguage(), galrilioMessageDto.getMessage());
				combinedResources.put(galrilioMessageDto.getId() + ".type." + galrilioMessageDto.getLanguage(), galrilioMessageDto.getType());
			}
			combinedResources.put(galrilioMessageDto.getId() + ".message", galrilioMessageDto.getMessage());
			combinedResources.put(galrilioMessageDto.getId() + ".type", galrilioMessageDto.getType());
		});
	}

	public void bundleResourceLoad(Resource[] resources) {
		for (int i = 0; i < resources.length; i++) {
			YamlPropertiesFactoryBean bundle = new YamlPropertiesFactoryBean();
			bundle.setResources(new Resource[] { resources[i] });

			String language = null;
			// The language is the text between the first underscore and ".yml": "messages_en.yml"
			// gives "en", "messages.yml" gives none, and a name starting with an underscore is
			// treated as having no language.
			if (resources[i].getFilename().indexOf("_") > 0) {
				int startIdx = resources[i].getFilename().indexOf("_");
				int endIdx = resources[i].getFilename().indexOf(".yml");
				language = resources[i].getFilename().substring(startIdx + 1, endIdx);
			}

			Enumeration<Object> keysEnumeration = bundle.getObject().keys();
			ArrayList<Object> keysList = Collections.list(keysEnumeration);

			for (int j = 0; j < keysList.size(); j++) {
				String key = String.valueOf(keysList.get(j));
				String message = String.valueOf(bundle.getObject().get(key));
				if (language != null) {
					// Key "E001.message" from messages_en.yml is stored as "E001.message.en";
					// unlike DTO loading, no unsuffixed copy is written.
					key = key + "." + language;
				}
				combinedResources.put(key, message);
			}
		}
	}

	/**
	 * Implementation of ResourceBundle.handleGetObject; required
	 */
	public Object handleGetObject(String key) {
		// A missing key returns null, which makes ResourceBundle.getString throw
		// MissingResourceException because no parent bundle is set.
		return combinedResources.get(key);
	}

	/**
	 * Implementation of ResourceBundle.getKeys; required
	 */
	public Enumeration<String> getKeys() {
		return Collections.enumeration(combinedResources.keySet());
	}

	public Map<String, String> getCombinedResources() {
		// Hands out the live map, so changes made by a caller affect later lookups.
		return combinedResources;
	}

}
