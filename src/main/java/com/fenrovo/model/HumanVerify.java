/*
 * Holds a question and a hash code as public mutable strings.
 */
package com.fenrovo.model;

public class HumanVerify {
	public String question;
	public String hashcode;
	

	public HumanVerify(){
		super();
	}

}
