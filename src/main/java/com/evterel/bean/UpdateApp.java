/*
 * Plain holder for the version check result, with a string getter and setter per field and no
 * logic.
 */
package com.evterel.bean;

/**
 * 版本更新信息(checkAppUpdate 的 data)
 */
public class UpdateApp {
	private String name;
	private String url;
	private String version;
	/**
	 * force is kept as text; nothing here converts it to a boolean.
	 */
	private String force;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
