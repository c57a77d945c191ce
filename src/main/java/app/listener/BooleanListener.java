/*
 * Callback pair shared by the ad helpers and their callers; each method carries one boolean.
 */
package app.listener;

/**
 * Two-step answer of an ad helper: onEnabled carries the load result, onDisabled whether the
 * shown ad was closed (or rewarded); false there when it was never shown.
 */
public interface BooleanListener {
  void onEnabled(boolean result);

  void onDisabled(boolean result);
}
