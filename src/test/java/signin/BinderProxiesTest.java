/*
 * Exercises the binder interface classes without a real service. remote builds a Binder that
 * checks the interface descriptor, logs each transaction code into the shared log and replies with
 * a fixed Account. This lets proxies be checked by what they write and read. A second test uses
 * the same log to count how often AvailabilityCache asks its ApiAvailability.
 */
package signin;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.GmsCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcels.ParcelReader;
import services.ApiAvailability;
import services.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class BinderProxiesTest {
    private static final Account ACCOUNT = new Account("me", "t");
    /**
     * Shared by the fake binder and the fake availability check; JUnit creates a new instance per
     * test, so each test starts with an empty log.
     */
    private final StringBuilder log = new StringBuilder();

    private Binder remote(String descriptor, GmsCallbacks callbacks) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws unless the proxy wrote the expected interface token first.
                data.enforceInterface(descriptor);
                log.append(code);
                if (callbacks != null) {
                    // With callbacks, the parcel must hold the callbacks binder, then 1 marking a
                    // present request object, then the request itself; readObjectEnd and readInt
                    // take from it the value logged after a colon.
                    assertSame(callbacks, data.readStrongBinder());
                    assertEquals(1, data.readInt());
                    ParcelReader.readObjectEnd(data);
                    log.append(':').append(ParcelReader.readInt(data, data.readInt()));
                }
                // The reply layout a proxy expects: no exception, 1 for a present value, then the
                // Account.
                reply.writeNoException();
                reply.writeInt(1);
                ACCOUNT.writeToParcel(reply, 0);
                return true;
            }
        };
    }

    @Test
    public void proxiesSendTheirTransactions() throws Exception {
        String descriptor = "com.google.android.gms.common.internal.IAccountAccessor";
        AccountAccessor accessor = new DefaultAccountAccessor();
        // For a local binder, asInterface returns the object itself instead of a proxy.
        assertSame(accessor, AccountAccessor.AccountAccessorStub.asInterface(accessor.asBinder()));
        AccountAccessorWrapper wrapper = new AccountAccessorWrapper(1, accessor.asBinder(), new ConnectionStatus(0), false, false);
        // Wrappers compare equal when built from the same binder and values, and differ when the
        // accessor differs.
        assertEquals(wrapper, new AccountAccessorWrapper(1, accessor.asBinder(), new ConnectionStatus(0), false, false));
        assertNotEquals(wrapper, new AccountAccessorWrapper(1, new DefaultAccountAccessor(), new ConnectionStatus(0), false, false));

        // A remote binder gets a proxy, and its getAccount transaction comes back as an equal
        // Account.
        assertEquals(ACCOUNT, AccountAccessor.AccountAccessorStub.asInterface(remote(descriptor, null)).getAccount());
        GmsCallbacks callbacks = new GmsCallbacks();
        new ServiceBrokerProxy(remote("com.google.android.gms.common.internal.IGmsServiceBroker", callbacks))
                .getServiceFromBroker(callbacks, new GetServiceRequest(7));
        // The log holds the getAccount code, then the broker code and, after the colon, the 7 from
        // the request.
        assertEquals("246:7", log.toString());
    }

    private static Api.Client client(boolean needs, int version) {
        return new Api.Client() {
            public boolean requiresGooglePlayServices() { return needs; }
            public int getMinApkVersion() { return version; }
        };
    }

    @Test
    public void availabilityIsAskedOncePerVersion() {
        AvailabilityCache cache = new AvailabilityCache(new ApiAvailability() {
            @Override
            public int checkAvailability(Context context, int minVersion) {
                log.append(minVersion).append(' ');
                // Versions above 250 answer 2; all others answer 0.
                return minVersion > 250 ? 2 : 0;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // Trace: 200 is asked and answers 0. The repeat of 200 and then 100 are answered without
        // asking, since 100 is below a version already found available. 300 is asked once and
        // answers 2.
        for (int version : new int[] {200, 200, 100, 300, 300}) {
            assertEquals(version > 250 ? 2 : 0, cache.resolveAvailability(context, client(true, version)));
        }
        // A client that does not require the services gets 0 without a check, so the log ends as
        // 200 300.
        assertEquals(0, cache.resolveAvailability(context, client(false, 400)));
        assertEquals("200 300 ", log.toString());
    }
}
