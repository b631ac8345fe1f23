/*
 * Parcelable text box definition with an id, a label name and a product id.
 */
package com.torlevel.picsati.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductTextBox implements Parcelable {

    public int id;
    public String name;
    public int product_id;

    /**
     * id stays 0 with this constructor; only the Parcel constructor fills it.
     */
    public ProductTextBox(String name, int product_id) {
        this.name = name;
        this.product_id = product_id;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductTextBox> CREATOR = new Creator<ProductTextBox>() {
        @Override
        public ProductTextBox createFromParcel(Parcel in) {
            return new ProductTextBox(in);
        }

        @Override
        public ProductTextBox[] newArray(int size) {
            return new ProductTextBox[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Written as int, string, int. The Parcel constructor reads them back in this exact order,
        // and changing one side alone misreads every following field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(product_id);
    }
    public ProductTextBox(Parcel in) {

        id = in.readInt();
        name = in.readString();
        product_id = in.readInt();
    }
    //endregion Parcelable
}
