/*
 * Book sizes PicsatiSize can be built from, one spec each.
 */
package com.torlevel.picsati.models;

public enum SizeType {
    SizePremium30x30,
    SizePremium20x20,
    SizeRegular20x20,
    SizeRegularA4,
    SizeRegular30x30
}
