/*
 * Paging details sent with a response: current page, page size, page total and item total, with
 * Lombok accessors, equality and a builder.
 */
package galrilio.framework.core.servlet.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GalrilioPage {
    private int pageNumber;
    private int pageSize;
    private int totalPages;
    private long totalCount;
}
