/*
 * Holds the push messaging permission name as a string constant.
 */
package com.mirivan.android.thedailyshow;

public final class  Manifest
{

	public static final class permission 
	{
		public static final String C2D_MESSAGE = "com.urbanairship.push.sample.permission.C2D_MESSAGE";
	}

}
