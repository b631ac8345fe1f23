/*
 * Category record that also carries its parent's id.
 */
package com.torlevel.picsati.models;

public class SubCategory {

    public int id;
    public int parent_id;
    public String name;
    public String description;
    public String image;
}
