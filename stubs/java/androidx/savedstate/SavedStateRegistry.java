package androidx.savedstate;

import android.os.Bundle;

import collection.IterableMap;

/**
 * Stands in for androidx.savedstate's SavedStateRegistry: a the providers by key, b the restored bundle,
 * c whether it was restored.
 */
public final class SavedStateRegistry
{
    public final IterableMap<String, SavedStateProvider> a = new IterableMap<>();
    public Bundle b;
    public boolean c;

    /** Gives the bundle saved under its key. */
    public interface SavedStateProvider
    {
        Bundle a();
    }
}
