/*
 * A Message made of a literal text and its type.
 */
package galrilio.framework.core.servlet.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class GalrilioMessageString implements Message {
    private String message;
    private String messageType;
}
