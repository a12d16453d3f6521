/*
 * Draws the clip profile natively, handing over the shader's vertex position attribute.
 */
package com.melrilix.opengl;

import com.melrilix.data.Polyline;

import java.util.ArrayList;

public class ClipProfileRenderer {
	
	ArrayList<Polyline> glProfile = new ArrayList<Polyline>();
	
	public void render(PolylineShader shader) {

		NativeAPIs.renderProfile(shader._aVertexPos);

	}
}
