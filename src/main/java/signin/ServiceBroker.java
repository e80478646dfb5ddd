package signin;

import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

public interface ServiceBroker extends IInterface {
    void getServiceFromBroker(@RecentlyNonNull com.google.android.gms.common.internal.e_2 fragmentWrapper, GetServiceRequest getServiceRequest);
}
