/*
 * Two scopes, so the startup fetch and the server list track their updates separately.
 */
package app.model;

/**
 * Range a last-update value belongs to: ROOT for the startup fetch, DATA for the server list.
 */
public enum Scope {
    ROOT,
    DATA
}
