/*
 * Child item holding a division label and whether it shows as selected.
 */
package com.jaldera.expandable_models;

public class Division {
    String division;
    boolean selected;
    public Division(String division, boolean selected){
        this.division =division;
        this.selected = selected;
    }
}
