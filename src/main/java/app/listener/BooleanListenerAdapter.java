/*
 * Routes onDisabled into onEnabled, so a subclass overriding onEnabled hears both the load result
 * and the end result.
 */
package app.listener;

/**
 * For an ad step in front of an action: the end of the step, closed or never shown, is handed to
 * onEnabled, so the action overrides onEnabled alone.
 */
public abstract class BooleanListenerAdapter implements BooleanListener {
  @Override
  public void onEnabled(boolean result) {
  }

  @Override
  public void onDisabled(boolean result) {
    onEnabled(result);
  }
}
