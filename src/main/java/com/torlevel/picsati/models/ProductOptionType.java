/*
 * Tags which field of a ProductOption holds the option.
 */
package com.torlevel.picsati.models;

public enum ProductOptionType {
    Variant,
    Button,
    TextBox,
}
