/*
 * Checked exception for a missing or unparsable package meta file or directory.
 */
package com.lenovo.themecenter.model;

public class MetaFileErrorException extends Exception {
	private static final long serialVersionUID = -4818049682520562992L;
	public MetaFileErrorException(String e) {
		super(e);
	}
}
