package app.utils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SingleInstanceActivity implements DefaultLifecycleObserver {
    // Owner classes that are currently alive
    private static final Set<Class<LifecycleOwner>> instances;

    static {
        new SingleInstanceActivity();
        instances = new LinkedHashSet<>();
    }

    private SingleInstanceActivity() {}

    @Override
    public void a(LifecycleOwner owner) {
        androidx.lifecycle.c.c(this, owner);
    }

    @Override
    public void b(LifecycleOwner owner) {
        androidx.lifecycle.c.a(this, owner);
    }

    @Override
    public void d(LifecycleOwner owner) {
        androidx.lifecycle.c.b(this, owner);
    }

    @Override
    public void e(LifecycleOwner owner) {
        androidx.lifecycle.c.e(this, owner);
    }

    @Override
    public void f(LifecycleOwner owner) {
        // A class absent from the set throws instead of being ignored, so a second call for the
        // same class fails.
        if (!instances.remove(owner.getClass())) {
            throw new IllegalStateException("Double destroy?");
        }
    }

    @Override
    public void g(LifecycleOwner owner) {
        androidx.lifecycle.c.d(this, owner);
    }
}
