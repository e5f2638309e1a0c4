/*
 * Thin subclass that passes both the spacing value and the edge flag unchanged to the shared
 * spacing decoration.
 */
package com.evterel.fragment.shoppingmall.homepage.decoration;

/**
 * 发现页艺术家列表的条目间距。
 */
public class SpaceItemFindperson extends SpaceItemDecoration {

    public SpaceItemFindperson(int space, boolean includeEdge) {
        super(space, includeEdge);
    }
}
