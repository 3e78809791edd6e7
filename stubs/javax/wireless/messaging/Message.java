/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the types
 * and members that OrderCanvas uses to send an SMS.
 */
package javax.wireless.messaging;

public interface Message {
}
