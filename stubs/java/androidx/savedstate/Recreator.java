package androidx.savedstate;

import androidx.lifecycle.LifecycleObserver;

/**
 * Stands in for androidx.savedstate's Recreator: the observer of the owner's lifecycle added on restore.
 */
public final class Recreator implements LifecycleObserver
{
    /**
     * Only holds the owner; androidx's Recreator also handles lifecycle events.
     */
    final SavedStateRegistryOwner owner;

    public Recreator(SavedStateRegistryOwner owner)
    {
        this.owner = owner;
    }
}
