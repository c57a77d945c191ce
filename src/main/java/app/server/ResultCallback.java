/*
 * Two-outcome callback: onSuccess carries the parsed result and onError carries a message string.
 */
package app.server;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String error);
}
