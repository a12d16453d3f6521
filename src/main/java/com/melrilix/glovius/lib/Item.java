/*
 * Declares two yes-or-no queries that an implementing list entry answers.
 */
package com.melrilix.glovius.lib;

public interface Item {
	public boolean isSection();
	public boolean isDropbox();
}
