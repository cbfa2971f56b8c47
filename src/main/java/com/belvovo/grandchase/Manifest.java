/*
 * Exposes the app's C2D_MESSAGE permission name as one compile-time constant.
 */
package com.belvovo.grandchase;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.belvovo.grandchase.permission.C2D_MESSAGE";
	}

}
