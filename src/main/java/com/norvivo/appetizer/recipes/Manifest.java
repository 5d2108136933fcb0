/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.norvivo.appetizer.recipes;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.norvivo.appetizer.recipes.permission.C2D_MESSAGE";
	}
}
