/*
 * Wrapper holding the list of categories from a categories response.
 */
package com.torlevel.picsati.models;

import java.util.ArrayList;

public class CategoriesResponse {

    public ArrayList<Category> categories;
}
