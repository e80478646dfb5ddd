/*
 * Builds one controller, saves a provider's bundle into an outer bundle, then restores that bundle
 * into a new controller with a new owner. Saving again must carry both the restored entry and one
 * added after the restore. Restoring must happen exactly once, and before the owner's lifecycle
 * leaves its initial state; the other two orders each throw IllegalStateException.
 */
package androidx.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateRegistryControllerTest
{
    static class Owner implements SavedStateRegistryOwner
    {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle()
        {
            return lifecycle;
        }
    }

    @Test
    public void savesThenRestoresOnce()
    {
        Bundle form = new Bundle();
        form.putString("text", "kept");
        SavedStateRegistryController first = new SavedStateRegistryController(new Owner());
        first.b.a.putIfAbsent("form", () -> form);
        Bundle saved = new Bundle();
        first.performSave(saved);

        Owner owner = new Owner();
        SavedStateRegistryController second = new SavedStateRegistryController(owner);
        second.performRestore(saved);
        assertTrue(second.b.c);
        // After the restore the new owner's lifecycle holds two observers, so restoring also
        // registers with the lifecycle rather than only copying data.
        assertEquals(2, owner.lifecycle.getObserverCount());
        second.b.a.putIfAbsent("list", Bundle::new);
        Bundle again = new Bundle();
        second.performSave(again);
        // All saved entries sit under one fixed key in the outer bundle, and each provider's
        // bundle sits under its own name inside it.
        Bundle all = again.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        assertEquals("kept", all.getBundle("form").getString("text"));
        assertTrue(all.getBundle("list").isEmpty());

        assertThrows("already restored", IllegalStateException.class, () -> second.performRestore(saved));
        Owner created = new Owner();
        // Moving the lifecycle to CREATED before any restore is what makes the second
        // performRestore below throw.
        created.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertThrows("after initialization", IllegalStateException.class, () -> new SavedStateRegistryController(created).performRestore(saved));
    }
}
