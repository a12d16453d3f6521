/*
 * Builds one GLTexture per texture index through TextureRenderer.createBuffer, keeping input
 * order. delete only empties the list and ignores gl.
 */
package com.melrilix.opengl;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextureCompiler
{
	public void delete(GL10 gl, ArrayList<GLTexture> textures)
	{
		textures.clear();
	}

	public ArrayList<GLTexture> compile(GL10 gl, ArrayList<Integer> textures)
	{
		ArrayList<GLTexture> glTextures = new ArrayList<GLTexture>();
		for(int i = 0; i < textures.size(); i++)
		{
			GLTexture gT = new GLTexture();
			TextureRenderer.createBuffer(textures.get(i), gT);
			// i always equals the current size, so add(i, ...) appends.
			glTextures.add(i, gT);
		}
		return glTextures;
	}
}
