/*
 * Receives the outcome of a push registration attempt: true when registering and subscribing
 * finished without an exception.
 */
package app.notify;

public interface RegistrationListener {
    void onRegistered(boolean success);
}
