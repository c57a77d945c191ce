/*
 * Leaves onEnabled abstract and turns onDisabled into a no-op.
 */
package app.listener;

/**
 * For callers that only need the load result: onDisabled is ignored.
 */
public abstract class BooleanListenerBase implements BooleanListener {
  @Override
  public void onDisabled(boolean result) {
  }
}
