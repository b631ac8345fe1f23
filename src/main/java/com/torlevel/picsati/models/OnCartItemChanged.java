/*
 * Listener told the current cart item list after it changes.
 */
package com.torlevel.picsati.models;

import java.util.List;

public interface OnCartItemChanged {
    void onCartItemsChanged(List<CartItem> cartItems);
}
