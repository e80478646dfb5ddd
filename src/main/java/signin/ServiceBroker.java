/*
 * Declares a binder call that hands callbacks and a GetServiceRequest to a broker.
 * ServiceBrokerProxy implements it over a remote binder.
 */
package signin;

import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.GmsCallbacks;

public interface ServiceBroker extends IInterface {
    void getServiceFromBroker(@RecentlyNonNull GmsCallbacks callbacks, GetServiceRequest getServiceRequest);
}
