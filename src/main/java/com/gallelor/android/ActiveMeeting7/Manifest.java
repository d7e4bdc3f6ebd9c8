/*
 * Holds the app's custom permission name as a constant string.
 */
package com.gallelor.android.ActiveMeeting7;

public final class Manifest {
	public static final class permission {
		public static final String ActiveMeeting7 = "getui.permission.GetuiService.com.gallelor.android.ActiveMeeting7";
	}
}
