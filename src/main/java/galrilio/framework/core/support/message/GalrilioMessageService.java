/*
 * Declares one no-argument lookup that returns a list of message DTOs.
 */
package galrilio.framework.core.support.message;

import java.util.List;

import galrilio.framework.core.model.GalrilioMessageDto;

public interface GalrilioMessageService {
    List<GalrilioMessageDto> findMessage();
}
