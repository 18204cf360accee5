/*
 * A plain holder filled through its setters; every field stays null until it is set, and
 * AnimItemAdapter treats a null key as never selected.
 */
package com.lenovo.themecenter.anim;

/**
 * One system animation offered by the animation package: its shown name and description, and the
 * key that applies it.
 */
public class Animation {

	private String name;
	private String description;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
