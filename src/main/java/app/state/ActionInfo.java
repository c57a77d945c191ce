/*
 * Carries which home screen action was tapped, fixed at construction and read back through
 * getAction.
 */
package app.state;

import app.model.ActionType;

/**
 * Bus event posted by a home screen part when it is tapped.
 */
public class ActionInfo {
    private final ActionType action;

    public ActionInfo(ActionType action) {
        this.action = action;
    }

    public ActionType getAction() {
        return action;
    }
}
