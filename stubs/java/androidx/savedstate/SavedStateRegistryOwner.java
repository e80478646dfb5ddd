package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stands in for androidx.savedstate's SavedStateRegistryOwner: an owner of a lifecycle.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner
{
}
