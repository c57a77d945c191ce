/*
 * A single static flag, global to the process.
 */
package app.popup;

/**
 * Set while the session popup is on screen; AdConfig hands out its replacement unit ids then.
 */
public class PopupState {
    public static boolean shown = false;
}
