/*
 * ResultCallback fixed to ConfigPayload, which fetchServerInfo fills.
 */
package app.server;

import app.config2.ConfigPayload;

public interface ServerInfoCallback extends ResultCallback<ConfigPayload> {}
