/*
 * Provides a static sendMessage method that takes no arguments and returns nothing.
 */
package galrilio.framework.core.support.sns;

public class Telegram {

    public static void sendMessage() {
    }
}
