/*
 * Lombok data holder for one message text with its id, language and type. It can be built or set
 * field by field.
 */
package galrilio.framework.core.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GalrilioMessageDto {
	private String id;
	private String language;
	private String message;
	private String type;
}
