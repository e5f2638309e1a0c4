/*
 * Plain model of one album in a personal gallery, filled field by field through setters, as
 * JsonParseArtAlbum does.
 */
package com.evterel.fragment.find.Entity;

/**
 * 个人艺术馆中的一个画册
 */
public class ArtAlbum {
	private String artAlbumId;
	private String artAlbumName;
	private String artAlbumCoverPath;
	/**
	 * Kept as a string, not a number. The parser stores "0" when the reply has no picturePages.
	 */
	private String picturePage;//画册中的作品数

	public String getArtAlbumId() {
		return artAlbumId;
	}

	public void setArtAlbumId(String artAlbumId) {
		this.artAlbumId = artAlbumId;
	}

	public String getArtAlbumName() {
		return artAlbumName;
	}

	public void setArtAlbumName(String artAlbumName) {
		this.artAlbumName = artAlbumName;
	}

	public String getArtAlbumCoverPath() {
		return artAlbumCoverPath;
	}

	public void setArtAlbumCoverPath(String artAlbumCoverPath) {
		this.artAlbumCoverPath = artAlbumCoverPath;
	}

	public String getPicturePage() {
		return picturePage;
	}

	public void setPicturePage(String picturePage) {
		this.picturePage = picturePage;
	}
}
