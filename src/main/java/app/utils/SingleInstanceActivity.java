/*
 * Lifecycle observer keeping a static set of owner classes. On destroy it removes the owner's
 * class and throws if the class is absent. The other five callbacks only forward to the interface
 * defaults.
 */
package app.utils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SingleInstanceActivity implements DefaultLifecycleObserver {
    // Owner classes that are currently alive
    private static final Set<Class<LifecycleOwner>> instances;

    static {
        // A set holds one entry per class, so all owners of a class share a single entry, kept in
        // insertion order.
        instances = new LinkedHashSet<>();
    }

    /**
     * Private, so instances can only be made inside this class.
     */
    private SingleInstanceActivity() {}

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Removal is by class, so a second destroy for that class with no re-add between lands
        // here.
        if (!instances.remove(owner.getClass())) {
            throw new IllegalStateException("Double destroy?");
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }
}
