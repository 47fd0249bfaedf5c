/*
 * A plain pair of an int code and its display name, both public and mutable.
 */
package com.solvira.onlbam.bean;

public class CodeBean {

	public int code;
	public String codeName;

	public CodeBean(int code, String codeName) {
		this.code = code;
		this.codeName = codeName;
	}

} // class
