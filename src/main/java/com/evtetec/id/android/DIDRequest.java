/*
 * Parcelable pair of a request code and optional request data, so a request can be passed between
 * Android components. The one-argument constructor leaves the data null.
 */
package com.evtetec.id.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtetec.id.android.constants.DIDRequestCode;

public class DIDRequest implements Parcelable, DIDRequestCode {

    private int requestCode;
    private String requestData;

    public static final Parcelable.Creator<DIDRequest> CREATOR = new Parcelable.Creator<DIDRequest>() {
        @Override
        public DIDRequest createFromParcel(Parcel in) {
            return new DIDRequest(in);
        }

        @Override
        public DIDRequest[] newArray(int size) {
            return new DIDRequest[size];
        }
    };
    
    /**
     * Reads fields in the same order writeToParcel writes them, int then string. Changing one
     * order without the other would corrupt both fields.
     */
    private DIDRequest(Parcel in) {
        requestCode = in.readInt();
        requestData = in.readString();
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeString(requestData);
    }
    
    public DIDRequest(int rCode, String rData) {
        requestCode = rCode;
        requestData = rData;
    }

    public DIDRequest(int rCode) {
        this(rCode, null);
    }
    
    public int getRequestCode() {
        return requestCode;
    }

    public String getRequestData() {
        return requestData;
    }
    
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }
    
    @Override
    public String toString()
    {
        // Shows only the code's name from DIDWebUtils and leaves the request data out.
        return "{requestCode: " + DIDWebUtils.getRequestCodeStr(requestCode) + "}";
    }
}
