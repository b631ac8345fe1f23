/*
 * Maps each SizeType to a fixed book specification. Each spec has string ids for size, shape, book
 * type and orientation, a drawable, and a display name, description and USD price, all as strings.
 * The constructor is the only place the fields are filled. Because toString returns the
 * description, a list of these can be shown directly as text.
 */
package com.torlevel.picsati.models;

import com.torlevel.picsati.R;

public class PicsatiSize {

    public String SizeID;
    public String ShapeID;
    public String BookTypeID;
    public String OrientationID;
    public int ImageID;
    public String BookSize;
    public String Name;
    public String Description;
    public String PriceUSD;

    public PicsatiSize(SizeType sizeType) {

        // Every case sets all nine fields. Premium and regular books of the same dimensions share
        // SizeID and ShapeID and differ only in BookTypeID, which is 2 versus 1; for example, both
        // 30x30 entries have SizeID 1 and ShapeID 2.
        switch (sizeType) {

            case SizePremium30x30:
                SizeID = "1";
                ShapeID = "2";
                BookTypeID = "2";
                // OrientationID is "1" in every case.
                OrientationID = "1";
                ImageID = R.drawable.size1;
                BookSize = "30x30cm";
                Name = "Premium FlatBook";
                Description = "30x30cm, 12 HARD pages, hard cover";
                PriceUSD = "99";
                break;

            case SizePremium20x20:
                SizeID = "3";
                ShapeID = "2";
                BookTypeID = "2";
                OrientationID = "1";
                ImageID = R.drawable.size2;
                BookSize = "20x20cm";
                Name = "Premium FlatBook";
                Description = "20x20cm, 12 HARD pages, hard cover";
                PriceUSD = "55";
                break;

            case SizeRegular20x20:
                SizeID = "3";
                ShapeID = "2";
                BookTypeID = "1";
                OrientationID = "1";
                // All three regular books reuse the size3 drawable; only the premium ones have
                // their own images.
                ImageID = R.drawable.size3;
                BookSize = "20x20cm";
                Name = "Regular PhotoBook";
                Description = "20x20cm, 20 paper pages, hard cover";
                PriceUSD = "36";
                break;

            case SizeRegularA4:
                SizeID = "2";
                // A4 is the only entry with ShapeID 1; all others use 2.
                ShapeID = "1";
                BookTypeID = "1";
                OrientationID = "1";
                ImageID = R.drawable.size3;
                BookSize = "A4";
                Name = "Regular PhotoBook";
                Description = "A4 landscape, 12 paper pages, hard cover";
                PriceUSD = "39";
                break;

            case SizeRegular30x30:
                SizeID = "1";
                ShapeID = "2";
                BookTypeID = "1";
                OrientationID = "1";
                ImageID = R.drawable.size3;
                BookSize = "30x30cm";
                Name = "Regular PhotoBook";
                Description = "30x30cm, 12 paper pages, hard cover";
                PriceUSD = "49";
                break;
        }
    }

    @Override
    public String toString() {
        // Returns the description, e.g. "A4 landscape, 12 paper pages, hard cover" for
        // SizeRegularA4.
        return Description;
    }
}
