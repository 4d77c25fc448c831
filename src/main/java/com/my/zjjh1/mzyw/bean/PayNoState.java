/*
 * Holds a single pay-state string with a plain getter and setter.
 */
package com.my.zjjh1.mzyw.bean;

public class PayNoState {
	private String PayState;

	public String getPayState() {
		return PayState;
	}

	public void setPayState(String payState) {
		PayState = payState;
	}

}
