/*
 * Unchecked exception that carries an HTTP status and a type string next to its message, all read
 * through Lombok getters.
 */
package galrilio.framework.core.lang;

import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
public class GalrilioException extends RuntimeException {

	private final HttpStatus status;
	private final String type;

	public GalrilioException(HttpStatus status, String message, String type) {
		super(message);
		this.status = status;
		this.type = type;
	}
}
