package com.torlevel.picsati.models;

/**
 * One row of the side menu; the type picks the row's layout and what a tap does.
 */
public class PicsatiMenuItem {

    public enum MenuItemType {
        WELCOME,
        EMPTY,
        HOME,
        PHOTO_BOOKS,
        CART,
        CONTACT_US,
        LOGIN,
        LOGOUT
    }

    public MenuItemType type;
    public String name;

    public PicsatiMenuItem(MenuItemType type, String name) {
        this.type = type;
        this.name = name;
    }
}
