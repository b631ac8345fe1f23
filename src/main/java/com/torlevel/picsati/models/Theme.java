/*
 * Maps each ThemeType to a fixed theme id string plus a drawable and a string resource id. All
 * three are set once in the constructor.
 */
package com.torlevel.picsati.models;

import com.torlevel.picsati.R;

public class Theme {

    public String ThemeID;
    public int ImageID;
    public int NameID;

    /**
     * Every ThemeType constant has a case, so all three fields are set for any non-null input; a
     * null input makes the switch throw NullPointerException.
     */
    public Theme(ThemeType themeType) {

        // Theme ids do not follow enum order: PureWhite is 10, Love 9, BabyBoy 8, and Travel
        // through Angel run 2 to 7, so the id cannot be derived from ordinal().
        switch (themeType) {

            case PureWhite:
                ThemeID = "10";
                ImageID = R.drawable.white_theme;
                NameID = R.string.theme_pure_white;
                break;

            case Love:
                ThemeID = "9";
                ImageID = R.drawable.love;
                NameID = R.string.theme_love;
                break;

            case Travel:
                ThemeID = "2";
                ImageID = R.drawable.travel;
                NameID = R.string.theme_travel;
                break;

            case Family:
                ThemeID = "3";
                ImageID = R.drawable.family;
                NameID = R.string.theme_family;
                break;

            case BabyGirl:
                ThemeID = "4";
                ImageID = R.drawable.baby_girl;
                NameID = R.string.theme_baby_girl;
                break;

            case BabyBoy:
                ThemeID = "8";
                ImageID = R.drawable.baby_boy;
                NameID = R.string.theme_baby_boy;
                break;

            case Celebration:
                ThemeID = "5";
                ImageID = R.drawable.celebration;
                NameID = R.string.theme_celebration;
                break;

            case Wedding:
                ThemeID = "6";
                ImageID = R.drawable.wedding;
                NameID = R.string.theme_wedding;
                break;

            case Angel:
                ThemeID = "7";
                ImageID = R.drawable.angels;
                NameID = R.string.theme_angels;
                break;
        }
    }
}
