/*
 * Record of seven string fields carried between components as a Parcelable; the only constructor
 * rebuilds it from a Parcel, and CREATOR lets the platform call that constructor when
 * unparcelling.
 */
package brabevik.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData implements Parcelable {
    public String id;
    public String name;
    public String mobile;
    public String account;
    public String bank;
    public String ifsc;
    public String status;

    /**
     * Read order must match writeToParcel exactly, because Parcel strings carry no names; a new
     * field has to be added at the same position in both.
     */
    protected TransactionData(Parcel in) {
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        account = in.readString();
        bank = in.readString();
        ifsc = in.readString();
        status = in.readString();
    }

    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(mobile);
        parcel.writeString(account);
        parcel.writeString(bank);
        parcel.writeString(ifsc);
        parcel.writeString(status);
    }
}
