package com.belvovo.grandchase.resources;

public final class Manifest
{
	public static final class permission
	{
		/**
		 * Mirrors com.belvovo.grandchase.Manifest's constant; keep the two strings identical.
		 */
		public static final String C2D_MESSAGE="com.belvovo.grandchase.permission.C2D_MESSAGE";
	}

}
