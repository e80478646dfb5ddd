package androidx.savedstate;

import androidx.lifecycle.Lifecycle;

/**
 * Stands in for androidx.savedstate's SavedStateRegistryOwner: a() gives the owner's lifecycle.
 */
public interface SavedStateRegistryOwner
{
    Lifecycle a();
}
