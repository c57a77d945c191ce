/*
 * Base for screen sections bound to views of a host Activity. The constructor runs initViews and
 * then, when needsEventBus returns true, registers the object with the default EventBus. The owner
 * must call unregister to detach it again. post sends events on the same default bus, which needs
 * no registration.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

public abstract class BaseScreen {

    protected Activity activity;
    private boolean registered;

    public BaseScreen(Activity activity) {
        this.activity = activity;

        // initViews runs before subclass field initializers, so a subclass field with an
        // initializer would overwrite what initViews set.
        initViews();

        if (needsEventBus()) {
            register();
        }
    }

    public void unregister() {
        if (registered) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    protected abstract boolean needsEventBus();
    protected abstract void initViews();

    protected <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    protected void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    protected void register() {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.registered = true;
    }
}
