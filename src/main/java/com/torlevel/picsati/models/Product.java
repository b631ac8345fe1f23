/*
 * Parcelable product with its images and variants, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must keep the same field order. selectedVariant is not
 * written, so it is null after a round trip through a Parcel.
 */
package com.torlevel.picsati.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product implements Parcelable {

    public int id;
    public String name;
    public String min_price;
    public String min_price_text;
    public String thumbnail;
    public String description;
    public String category_id;
    public ArrayList<String> images;
    public ArrayList<ProductVariant> variants;
    public ProductVariant selectedVariant;

    /**
     * Both lists start empty so callers can add to them without null checks.
     */
    public Product() {

        images = new ArrayList<>();
        variants = new ArrayList<>();
    }

    /**
     * Appends the comment text box to every variant; there is no duplicate check, so calling it
     * twice adds the label twice to each variant.
     */
    public void addCommentVariant() {

        if (variants == null) {
            return;
        }

        for (ProductVariant variant : variants) {
            variant.addCommentTextBox();
        }
    }


    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(min_price);
        dest.writeString(min_price_text);
        dest.writeString(thumbnail);
        dest.writeString(description);
        dest.writeString(category_id);
        dest.writeStringList(images);
        // writeTypedList writes each variant through ProductVariant.writeToParcel, and the Parcel
        // constructor reads them back with createTypedArrayList.
        dest.writeTypedList(variants);
    }
    public Product(Parcel in) {

        id = in.readInt();
        name = in.readString();
        min_price = in.readString();
        min_price_text = in.readString();
        thumbnail = in.readString();
        description = in.readString();
        category_id = in.readString();

        // The empty variants list is replaced on the next lines by the fresh list that
        // createTypedArrayList builds with ProductVariant.CREATOR.
        images = new ArrayList<>();
        variants = new ArrayList<>();

        in.readStringList(images);
        variants = in.createTypedArrayList(ProductVariant.CREATOR);
    }
    //endregion Parcelable
}
