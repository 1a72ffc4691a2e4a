/*
 * One method carries both outcomes, with msg describing the code.
 */
package com.elvano.gserver;

/**
 * Result of a role deletion: success with code 1, or a failure code (-601, -602, -610, -611,
 * -613, -614).
 */
public interface GSDeleteCallBack {
	public void onComplete(boolean success, int code, String msg);
}
