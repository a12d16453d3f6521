/*
 * Holds one volatile interactive flag, true by default, visible across threads.
 */
package com.melrilix.opengl;

public class RenderFullState
{
	public volatile boolean interactive = true;

	public RenderFullState()
	{
		super();
	}

}
