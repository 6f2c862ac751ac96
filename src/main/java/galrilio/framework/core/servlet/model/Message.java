/*
 * Marker type for message objects such as GalrilioMessage; it declares no methods.
 */
package galrilio.framework.core.servlet.model;

public interface Message {
}
