// Stands in for Google Play services' request to its service broker (which service, as a parcel record).
package signin;

import android.os.Parcel;

import parcels.ParcelWriter;
import parcels.ParcelableBase;

/**
 * Writes only the service id, as field 1.
 */
public final class GetServiceRequest extends ParcelableBase {
    public final int serviceId;

    public GetServiceRequest(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(serviceId);
        ParcelWriter.endObject(parcel, start);
    }
}
