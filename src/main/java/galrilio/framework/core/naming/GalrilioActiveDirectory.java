/*
 * Immutable holder of a directory host, domain and search base, all set once in the constructor.
 */
package galrilio.framework.core.naming;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GalrilioActiveDirectory {
    private final String host;
    private final String domain;
    private final String searchBase;
}
