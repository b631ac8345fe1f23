/*
 * Kinds of rows a category list item can represent.
 */
package com.torlevel.picsati.models;

public enum CategoryListItemType {
    CategoryListItemTypeCategory,
    CategoryListItemTypeTrending,
    CategoryListItemTypeFeatured,
    CategoryListItemTypeRegularBook,
}
