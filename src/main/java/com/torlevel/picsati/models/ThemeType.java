/*
 * Theme choices that Theme maps to ids and resources.
 */
package com.torlevel.picsati.models;

public enum ThemeType {

    PureWhite,
    Love,
    Travel,
    Family,
    BabyGirl,
    BabyBoy,
    Celebration,
    Wedding,
    Angel
}
