/*
 * Bank name and IFSC pair passed between screens as a Parcelable; instances are built only from a
 * Parcel, since the one constructor reads it.
 */
package brabevik.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankListData implements Parcelable {
    public String Bank;
    public String Ifsc;

    /**
     * Reads fields in the order writeToParcel writes them; changing one order without the other
     * swaps Bank and Ifsc.
     */
    protected BankListData(Parcel in) {
        Bank = in.readString();
        Ifsc = in.readString();
    }

    public static final Creator<BankListData> CREATOR = new Creator<BankListData>() {
        @Override
        public BankListData createFromParcel(Parcel in) {
            return new BankListData(in);
        }

        @Override
        public BankListData[] newArray(int size) {
            return new BankListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Bank);
        parcel.writeString(Ifsc);
    }
}
