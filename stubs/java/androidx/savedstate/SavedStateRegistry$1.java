package androidx.savedstate;

import androidx.lifecycle.LifecycleObserver;

/**
 * Stands in for androidx.savedstate's SavedStateRegistry$1: the registry's observer of the owner's lifecycle.
 */
public final class SavedStateRegistry$1 implements LifecycleObserver
{
    /**
     * Only holds the registry; androidx's observer also handles lifecycle events.
     */
    final SavedStateRegistry registry;

    public SavedStateRegistry$1(SavedStateRegistry registry)
    {
        this.registry = registry;
    }
}
