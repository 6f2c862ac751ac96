/*
 * Message key plus its arguments, usable wherever a Message is expected.
 */
package galrilio.framework.core.servlet.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class GalrilioMessage implements Message {
    private String messageId;
    private String[] messageArgs;
}
