/*
 * Tagged union over a variant, a text box or a button. Each constructor stores one of them and
 * sets optionType to match, leaving the other two null. Callers must check optionType before
 * reading a field.
 */
package com.torlevel.picsati.models;

public class ProductOption {

    public ProductOptionType optionType;
    public ProductVariant productVariant;
    public ProductTextBox productTextBox;
    public ProductButton productButton;

    public ProductOption(ProductVariant productVariant) {
        this.productVariant = productVariant;
        optionType = ProductOptionType.Variant;
    }

    public ProductOption(ProductTextBox productTextBox) {
        this.productTextBox = productTextBox;
        optionType = ProductOptionType.TextBox;
    }

    public ProductOption(ProductButton productButton) {
        this.productButton = productButton;
        optionType = ProductOptionType.Button;
    }
}
