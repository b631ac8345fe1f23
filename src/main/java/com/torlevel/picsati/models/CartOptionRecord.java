/*
 * Per-cart values tied to one option record: an image, a text and their hints.
 */
package com.torlevel.picsati.models;

public class CartOptionRecord {

    public int CartId;
    public int OptionRecordId;
    public String Image;
    public String Text;
    public String TextHint;
    public String ImageHint;
}
