/*
 * Holds the file path of one picked photo; the path is null until it is set.
 */
package com.evterel.fragment.artcircle.photochoose.photo;

/**
 * 选中的一张图片
 */
public class Item {

	private String photoPath;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
