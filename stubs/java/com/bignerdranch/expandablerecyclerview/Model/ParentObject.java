package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/**
 * Stand-in for ParentObject of bignerdranch's expandablerecyclerview 1.x, which no registry serves.
 * A parent row; its children are the rows shown under it while it is expanded.
 */
public interface ParentObject {

    List<Object> getChildObjectList();

    void setChildObjectList(List<Object> list);
}
