/*
 * Serializable reply envelope with only a state and a message; no payload is modelled.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;

/**
 * 精选画册
 */
public class FindAlbumJXEntity implements Serializable {

	public String state;
	public String message;
}
