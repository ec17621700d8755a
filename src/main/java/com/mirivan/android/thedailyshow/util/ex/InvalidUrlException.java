/*
 * Checked exception with no added fields; callers must catch or declare it.
 */
package com.mirivan.android.thedailyshow.util.ex;

@SuppressWarnings("serial")
public class InvalidUrlException extends Exception {

}
