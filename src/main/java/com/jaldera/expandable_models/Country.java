/*
 * Parent model for the expandable country list, holding a fixed name and a child list that the
 * expandable adapter reads and sets through the ParentObject interface.
 */
package com.jaldera.expandable_models;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Country implements ParentObject {

    private final String mName;
    /**
     * Stays null until setChildObjectList is called.
     */
    private List<Object> mChildrenList;

    public Country(String name) {
        mName = name;
    }

    public String getCountryName() {
        return mName;
    }

    @Override
    public List<Object> getChildObjectList() {
        return mChildrenList;
    }

    @Override
    public void setChildObjectList(List<Object> list) {
        mChildrenList = list;
    }

    /**
     * Builds eight separate Country objects, all named Argentina, with no children set.
     */
    public static List<Country> getCountryList() {
        List<Country> list = new ArrayList<>();
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        list.add(new Country("Argentina"));
        return list;
    }
    /**
     * Returns a new random value on each call: nextInt(15) yields 0 to 14, so the result ranges
     * from 65 to 79.
     */
    public int getDate(){
        return new Random().nextInt(15) + 65;
    }
}
