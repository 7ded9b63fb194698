/*
 * Pairs a name string with a num string in public fields.
 */
package com.pelredor.dsexamination.control.domin;

public class KnowCollected {
	public String name;
	public String num;
	public KnowCollected(String name,String num){
		this.name=name;
		this.num=num;
	}
}
