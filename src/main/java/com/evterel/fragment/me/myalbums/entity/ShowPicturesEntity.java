/*
 * Flat holder for one page of the album pager, with album, owner and picture fields side by side;
 * which ones are filled depends on the page. Every field is a public String, counts and sizes
 * included, so readers parse numbers themselves. The setters only assign, and nickName is the only
 * field with a getter.
 */
package com.evterel.fragment.me.myalbums.entity;

import java.io.Serializable;

/**
 * 说明:画册翻页浏览的一页：第一页是画册封面信息，其后每页是一张作品
 */
public class ShowPicturesEntity implements Serializable {
	/**
	 * Because the fields are public, they can also be read and written directly instead of through
	 * the setters.
	 */
	public String albumId;
	public String portrait;
	public String userId;
	public String nickName;
	public String coverPath;
	public String picturePages;
	public String browseCount;
	public String describe;
	public String collectCount;
	public String focusCount;
	public String realName;
	public String title;
	public String viewPath;
	public String showPath;
	public String pictureId;
	public String worksName;
	public String textDescription;
	/**
	 * Width and height are text and must be parsed before any size arithmetic.
	 */
	public String width;
	public String height;
	public String artbrowseCount;
	public String artcollectCount;
	public String firstClass;
	public String thirdClass;

	/**
	 * Each setter stores the value as given, null included, with no checks.
	 */
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setPicturePages(String picturePages) {
		this.picturePages = picturePages;
	}

	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public void setFocusCount(String focusCount) {
		this.focusCount = focusCount;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewPath(String viewPath) {
		this.viewPath = viewPath;
	}

	public void setShowPath(String showPath) {
		this.showPath = showPath;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setArtbrowseCount(String artbrowseCount) {
		this.artbrowseCount = artbrowseCount;
	}

	public void setArtcollectCount(String artcollectCount) {
		this.artcollectCount = artcollectCount;
	}

	public void setFirstClass(String firstClass) {
		this.firstClass = firstClass;
	}

	public void setThirdClass(String thirdClass) {
		this.thirdClass = thirdClass;
	}

	/**
	 * Returns whatever was last stored, or null if nothing was.
	 */
	public String getNickName() {
		return nickName;
	}
}
