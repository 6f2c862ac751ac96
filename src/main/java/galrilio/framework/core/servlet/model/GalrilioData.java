/*
 * Response envelope holding a payload, shared common data and optional paging. Null fields are
 * left out of JSON, and the message and exception are never serialized.
 */
package galrilio.framework.core.servlet.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import galrilio.framework.core.lang.GalrilioException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GalrilioData implements Serializable {
	private Object data;
	private GalrilioCommon common;
	@JsonIgnore
	private Message message;
	private GalrilioPage page;
	@JsonIgnore
	private GalrilioException ex;
}
