/*
 * Parcelable variant of a product with its price, images and list of text box labels. Product
 * writes and reads its variants through this class's writeToParcel and CREATOR.
 */
package com.torlevel.picsati.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductVariant implements Parcelable {

    public int id;
    public String name;
    public String description;
    public String product_id;
    public double price;
    public String price_text;
    public String serial;
    public ArrayList<String> images;
    public ArrayList<String> textboxes;
    public String button;

    /**
     * Lists start empty, so addCommentTextBox can append right after construction.
     */
    public ProductVariant() {

        images = new ArrayList<>();
        textboxes = new ArrayList<>();
    }

    /**
     * Adds a fixed label to textboxes; there is no duplicate check, so each call appends another
     * copy.
     */
    public void addCommentTextBox() {
        textboxes.add("Additional comment if any - this will NOT be printed");
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductVariant> CREATOR = new Creator<ProductVariant>() {
        @Override
        public ProductVariant createFromParcel(Parcel in) {
            return new ProductVariant(in);
        }

        @Override
        public ProductVariant[] newArray(int size) {
            return new ProductVariant[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(product_id);
        dest.writeDouble(price);
        dest.writeString(price_text);
        // button and serial are written after price_text, in that order, and the Parcel
        // constructor reads them in the same order; reordering only one side swaps or misaligns
        // values.
        dest.writeString(button);
        dest.writeString(serial);


        dest.writeStringList(images);
        dest.writeStringList(textboxes);
    }

    public ProductVariant(Parcel in) {

        id = in.readInt();
        name = in.readString();
        description = in.readString();
        product_id = in.readString();
        price = in.readDouble();
        price_text = in.readString();
        button = in.readString();
        serial = in.readString();

        // readStringList fills an existing list, so both lists must be created before the reads.
        images = new ArrayList<>();
        textboxes = new ArrayList<>();

        in.readStringList(images);
        in.readStringList(textboxes);
    }
    //endregion Parcelable
}
