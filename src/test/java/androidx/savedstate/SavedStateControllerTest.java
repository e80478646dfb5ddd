package androidx.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateControllerTest
{
    static class Owner implements LifecycleOwner, SavedStateRegistryOwner
    {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle()
        {
            return lifecycle;
        }

        @Override
        public Lifecycle a()
        {
            return lifecycle;
        }
    }

    @Test
    public void savesThenRestoresOnce()
    {
        Bundle form = new Bundle();
        form.putString("text", "kept");
        b_2 first = new b_2(new Owner());
        first.b.a.putIfAbsent("form", () -> form);
        Bundle saved = new Bundle();
        first.b(saved);

        Owner owner = new Owner();
        b_2 second = new b_2(owner);
        second.a(saved);
        assertTrue(second.b.c);
        assertEquals(2, owner.lifecycle.getObserverCount());
        second.b.a.putIfAbsent("list", Bundle::new);
        Bundle again = new Bundle();
        second.b(again);
        Bundle all = again.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        assertEquals("kept", all.getBundle("form").getString("text"));
        assertTrue(all.getBundle("list").isEmpty());

        assertThrows("already restored", IllegalStateException.class, () -> second.a(saved));
        Owner created = new Owner();
        created.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertThrows("after initialization", IllegalStateException.class, () -> new b_2(created).a(saved));
    }
}
