/*
 * Spacing decoration that passes the given space on with the edge flag fixed to false.
 */
package com.evterel.fragment.shoppingmall.homepage.decoration;

/**
 * 作品列表的条目间距：只在条目之间留 space，四周不留。
 */
public class SpaceItemFindAlbumperson extends SpaceItemDecoration {

    public SpaceItemFindAlbumperson(int space) {
        super(space, false);
    }
}
