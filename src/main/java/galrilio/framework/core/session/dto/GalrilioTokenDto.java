/*
 * Mutable holder of the access, refresh and detail token strings. It is made either empty or with
 * all three set.
 */
package galrilio.framework.core.session.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GalrilioTokenDto {
	private String accessToken;
	private String refreshToken;
	private String detailToken;
}
