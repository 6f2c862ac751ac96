/*
 * Unchecked exception that carries a message id and its arguments. The id is also used as the
 * exception's plain message.
 */
package galrilio.framework.core.lang;

import lombok.Getter;

@Getter
public class GalrilioBusinessException extends RuntimeException {

	private final String messageId;
	private final String[] arguments;

	public GalrilioBusinessException(String messageId, String... arguments) {
		super(messageId);
		this.messageId = messageId;
		this.arguments = arguments;
	}
}
