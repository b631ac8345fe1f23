/*
 * One cart line holding ids, quantity, bought flag, the linked product and its option records; the
 * records list starts empty rather than null.
 */
package com.torlevel.picsati.models;

import java.util.ArrayList;

public class CartItem {

    public int CartId;
    public int VariantId;
    public int Quantity;
    public boolean Bought;
    public int ProductId;
    public Product product;
    public String CategoryId;
    public ArrayList<CartOptionRecord> optionRecords = new ArrayList<>();
}
