package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Map;

public final class b_2
{
    public final SavedStateRegistryOwner a;
    public final SavedStateRegistry b;

    public b_2(SavedStateRegistryOwner owner)
    {
        a = owner;
        b = new SavedStateRegistry();
    }

    public void b(Bundle outBundle)
    {
        SavedStateRegistry                 temp     = b;
        Bundle                             bundle   = new Bundle();
        Bundle                             bundle2  = temp.b;
        if (bundle2 != null) bundle.putAll(bundle2);

        collection.IterableMap.EntryIterator iterator = temp.a.entryIterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            bundle.putBundle((String)entry.getKey(), ((SavedStateRegistry.SavedStateProvider)entry.getValue()).a());
        }

        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
    }

    public void a(Bundle savedState)
    {
        LifecycleRegistry           lifecycleRegistry = (LifecycleRegistry)a.a();
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.INITIALIZED)
        {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        else
        {
            lifecycleRegistry.addObserver(new Recreator(a));

            SavedStateRegistry temp = b;
            if (temp.c) throw new IllegalStateException("SavedStateRegistry was already restored.");

            if (savedState != null) temp.b = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");

            lifecycleRegistry.addObserver(new SavedStateRegistry$1(temp));

            temp.c = true;
        }
    }
}
