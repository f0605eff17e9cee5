/*
 * Two-method callback, one for a positive and one for a negative outcome.
 */
package com.jalsatec.app.interfaces;

public interface DialogActionCallback
{
	public void doOnPositive();
	
	public void doOnNegative();
}
