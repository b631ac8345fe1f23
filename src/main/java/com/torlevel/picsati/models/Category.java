/*
 * Plain category record with numeric id, name, description and image string.
 */
package com.torlevel.picsati.models;

public class Category {

    public int id;
    public String name;
    public String description;
    public String image;
}
