/*
 * Row model for a category list that is either one category or a named group of products. The
 * constructor used decides which fields get filled, and the others stay at their defaults.
 */
package com.torlevel.picsati.models;

import java.util.ArrayList;

public class CategoryListItem {

    public CategoryListItemType categoryListItemType;
    public int id;
    public String name;
    public String description;
    public String image;
    public ArrayList<Product> products;

    public CategoryListItem(CategoryListItemType categoryListItemType)
    {
        this.categoryListItemType = categoryListItemType;
    }

    public CategoryListItem(CategoryListItemType categoryListItemType, Category category) {
        this.categoryListItemType = categoryListItemType;

        // A null category leaves id at 0 and name, description and image null.
        if (category != null) {
            id = category.id;
            name = category.name;
            description = category.description;
            image = category.image;
        }
    }

    /**
     * Keeps the caller's product list itself, without copying it.
     */
    public CategoryListItem(CategoryListItemType categoryListItemType, ArrayList<Product> products) {
        this.categoryListItemType = categoryListItemType;
        this.products = products;

        // Only Trending and Featured get fixed names; any other type leaves name null.
        switch (categoryListItemType) {
            case CategoryListItemTypeTrending:
                name = "Trending Items";
                break;
            case CategoryListItemTypeFeatured:
                name = "Featured Items";
                break;
        }
    }
}
