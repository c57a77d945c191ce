/*
 * ResultCallback fixed to String, which fetchConfig uses for the decoded configuration text.
 */
package app.server;

public interface StringCallback extends ResultCallback<String> {}
