package androidx.savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * Stands in for androidx.savedstate's SavedStateRegistry: a the providers by key, b the restored bundle,
 * c whether it was restored.
 */
public final class SavedStateRegistry
{
    /**
     * Fields only, without androidx's register, restore and save methods.
     */
    public final SafeIterableMap<String, SavedStateProvider> a = new SafeIterableMap<>();
    public Bundle b;
    public boolean c;

    /** Gives the bundle saved under its key. */
    public interface SavedStateProvider
    {
        Bundle saveState();
    }
}
