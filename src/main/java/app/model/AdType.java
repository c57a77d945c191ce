/*
 * The four ad formats; each value selects a different stored unit id prefix.
 */
package app.model;

/**
 * Ad format; AdConfig.resolveUnitId picks the stored entry's key prefix by it.
 */
public enum AdType {
    INTER,
    BANNER,
    REWARD,
    NATIVE
}
