/*
 * Serializable block of status, code, message and message type. Null fields are left out of its
 * JSON, so an unset code is not written at all.
 */
package galrilio.framework.core.servlet.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GalrilioCommon implements Serializable {
	private String status;
	private String code;
	private String message;
	private String messageType;
}
