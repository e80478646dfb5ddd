/*
 * Saves and restores a SavedStateRegistry's state under one fixed key of the owner's Bundle.
 * performSave merges the bundle that performRestore read with a fresh bundle from each registered
 * provider. performRestore must run once, while the owner's lifecycle is still INITIALIZED. It
 * attaches a Recreator and a SavedStateRegistry$1 observer and keeps the saved bundle in the
 * registry.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateRegistryController
{
    /**
     * The owner whose lifecycle performRestore checks and observes, and which is handed to
     * Recreator.
     */
    public final SavedStateRegistryOwner a;
    public final SavedStateRegistry b;

    public SavedStateRegistryController(SavedStateRegistryOwner owner)
    {
        a = owner;
        b = new SavedStateRegistry();
    }

    public void performSave(Bundle outBundle)
    {
        SavedStateRegistry                 temp     = b;
        Bundle                             bundle   = new Bundle();
        // The bundle read in performRestore is copied first, so its keys are saved again even when
        // no provider writes them now. A provider's bundle replaces an entry with the same key.
        Bundle                             bundle2  = temp.b;
        if (bundle2 != null) bundle.putAll(bundle2);

        Iterator<Map.Entry<String, SavedStateRegistry.SavedStateProvider>> iterator = temp.a.iteratorWithAdditions();
        while (iterator.hasNext())
        {
            Map.Entry<String, SavedStateRegistry.SavedStateProvider> entry = iterator.next();
            bundle.putBundle(entry.getKey(), entry.getValue().saveState());
        }

        // The whole merged bundle sits under this single key, which performRestore reads back.
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
    }

    public void performRestore(Bundle savedState)
    {
        Lifecycle                   lifecycle = a.getLifecycle();
        // Restoring after the lifecycle has left INITIALIZED throws, so this must be called before
        // the owner moves on.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED)
        {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        else
        {
            lifecycle.addObserver(new Recreator(a));

            SavedStateRegistry temp = b;
            // A second restore throws here; c is set only at the end of this method.
            if (temp.c) throw new IllegalStateException("SavedStateRegistry was already restored.");

            // A null savedState leaves b as it was.
            if (savedState != null) temp.b = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");

            lifecycle.addObserver(new SavedStateRegistry$1(temp));

            temp.c = true;
        }
    }
}
