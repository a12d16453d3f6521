/*
 * Uploads polylines into GL array buffers and draws them as line strips. Each buffer holds packed
 * 3-float positions. The offsets list gives the vertex index where each strip starts, plus a final
 * end entry, so strip i covers offsets[i] up to offsets[i+1]. The plain render methods draw every
 * strip. The picking methods walk cont.entitiesList, draw one strip per matching entity in a
 * colour that encodes its list position, and reapply the parent's world transform only when the
 * parent changes. Hole and clip-plane outlines are uploaded on their first draw.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.Polyline;
import com.melrilix.measurement.Color;
import com.melrilix.measurement.Entity;
import com.melrilix.measurement.PickingEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PolylineRenderer
{

  public static void createBuffer(Polyline polyline, GLPolyline glPolyline)
  {
      // A null vbo marks "not uploaded", which both the renderers and the lazy upload paths test
      // for.
      glPolyline.vbo = null;

      FloatBuffer vertices = polyline.buffer;
      if (vertices == null)
          return;

      // Create VBO object
      final int vsize_in_bytes = 4 * vertices.capacity();

      if(vsize_in_bytes == 0)
          return;

      // Three floats per vertex: 12 floats give 4 vertices.
      glPolyline.count = polyline.buffer.capacity() / 3;
      // Shares the polyline's offsets object, which the draw loops use to split the buffer into
      // strips.
      glPolyline.offsets = polyline.offsets;

      // create VBO pointer
      glPolyline.vbo = ByteBuffer.allocateDirect(4) //
          .order(ByteOrder.nativeOrder()) //
          .asIntBuffer();

      // generate buffer
      GLES20.glGenBuffers(1, glPolyline.vbo);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glPolyline.vbo.get(0));
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vsize_in_bytes, vertices, GLES20.GL_STATIC_DRAW);

      return;
  }

  public static void deleteBuffer(GL10 gl, GLPolyline glPolyline)
  {

      if (glPolyline.vbo == null)
          return;

      // Slot 0 holding -1 is treated as having no buffer name to free.
      if (glPolyline.vbo.get(0) == -1)
          return;

      GLES20.glDeleteBuffers(1, glPolyline.vbo);

  }

  // draw a huge buffer of lines with GL_LINE_STRIP
  // this method handles a segmented huge buffer
  public static void render(PolylineShader shader, GLPolyline pl)
  {

      if (pl.vbo == null)
          return;

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pl.vbo.get(0));

      GLES20.glEnableVertexAttribArray(shader._aVertexPos);
      // Stride 12 means three packed floats per vertex, starting at byte 0.
      GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
      // Line width is GL state that stays set for later draws, and GL clamps it to the range the
      // device supports.
      GLES20.glLineWidth(2.0f);

      // offsets {0, 4, 10} gives two strips: 4 vertices from vertex 0, then 6 vertices from vertex
      // 4. An offsets buffer with a capacity of 1 draws nothing.
      for (int i = 0; i < pl.offsets.capacity() - 1; i++)
      {
          GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, pl.offsets.get(i), pl.offsets.get(i + 1) - pl.offsets.get(i));
      }
  }

  // draw a huge buffer of lines with GL_LINE_STRIP
  // this method handles a segmented huge buffer
  public static void renderDimensions(PolylineShader shader, GLPolyline pl)
  {

      if (pl.vbo == null)
          return;

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pl.vbo.get(0));

      GLES20.glEnableVertexAttribArray(shader._aVertexPos);
      GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
      GLES20.glLineWidth(2.0f);
      for (int i = 0; i < pl.offsets.capacity() - 1; i++)
      {
          GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, pl.offsets.get(i), pl.offsets.get(i + 1) - pl.offsets.get(i));
      }
  }

  /**
   * Draws only strip i at width 10; i + 1 must still be a valid entry in offsets.
   */
  public void renderSinglePolyline(PolylineShader shader, GLPolyline pl, int i)
  {
      if (pl.vbo == null)
          return;

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pl.vbo.get(0));
      GLES20.glLineWidth(10.0f);
      GLES20.glEnableVertexAttribArray(shader._aVertexPos);
      GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
      GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, pl.offsets.get(i), pl.offsets.get(i + 1) - pl.offsets.get(i));
  }


  // renders visible circles and curves in their picking colours
  public static void renderCircleForPicking(PolylineShader shader, ModelRenderer renderer, float[] mvMatrix)
  {

      float[] wTransform = null;
      // lastParentId starts at -1 so the first entity always applies its transform. The
      // transform is reapplied only when the parent changes between consecutive entities.
      int lastParentId = -1;
      // The list size is read once; pos is both the list index and the value encoded into the
      // picking colour.
      int v = renderer.cont.entitiesList.size();
      for (int pos = 0; pos < v; pos++)
      {
          final Entity entity = renderer.cont.entitiesList.get(pos);

          if (renderer.nodeVisibility != null)
          {
              // Visibility is indexed by parent id, so hiding a part hides all of its entities.
              if (!renderer.nodeVisibility.get(entity.getParentId()))
                  continue;
          }

          if ((entity.getTypes() == Entity.EntityTypes.CIRCLE) || (entity.getTypes() == Entity.EntityTypes.CURVE))
          {
              int parentId = entity.getParentId();

              int polylineIndex = entity.getId();
              // The entity id selects the GLPolyline, and its offset later selects one strip
              // within it.
              GLPolyline glLine = renderer.compiler.glPolylines.get(polylineIndex);

              // apply the parent's world transform when the parent changes
              if (parentId != lastParentId)
              {
                  wTransform = renderer.postProcessor.worldTransforms.get(entity.getParentId());
                  // The transform is applied through renderer.plShader together with mvMatrix.
                  renderer._camera.renderer.applyTransform(wTransform, renderer.plShader, mvMatrix);
              }

              int offset = entity.getOffset();

              if (glLine.vbo == null)
                  continue;

              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glLine.vbo.get(0));

              GLES20.glEnableVertexAttribArray(shader._aVertexPos);
              GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
              GLES20.glLineWidth(10.0f);
              float[] finalColor = new float[4];

              PickingEncoder pConversion = new PickingEncoder();
              // Encoding pos lets a picked colour be traced back to its entitiesList entry. Each
              // 0–255 channel is divided by 255, so 128 becomes about 0.502.
              Color curPickingColor = pConversion.encode(entity.getTypes(), pos);
              finalColor[0] = curPickingColor.getR() / 255.0f;
              finalColor[1] = curPickingColor.getG() / 255.0f;
              finalColor[2] = curPickingColor.getB() / 255.0f;
              finalColor[3] = curPickingColor.getA() / 255.0f;
              shader.uploadColor(finalColor);
              // Draws only the strip for this entity: from offsets[offset] to offsets[offset + 1].
              GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, glLine.offsets.get(offset), glLine.offsets.get(offset + 1) - glLine.offsets.get(offset));

              // Set only after a draw. A skip on a null vbo leaves lastParentId unchanged, so the
              // next entity applies the transform again.
              lastParentId = parentId;

          }
      }

  }

  // renders visible lines in their picking colours
  public static void renderEdgesForPicking(PolylineShader shader, ModelRenderer renderer, float[] mvMatrix)
  {

      float[] wTransform = null;
      // Starting at -1 forces the first drawn LINE entity to apply its parent's transform.
      int lastParentId = -1;
      final int v = renderer.cont.entitiesList.size();
      for (int pos = 0; pos < v; pos++)
      {
          final Entity entity = renderer.cont.entitiesList.get(pos);

          if (renderer.nodeVisibility != null)
          {
              if (!renderer.nodeVisibility.get(entity.getParentId()))
                  continue;
          }

          // Same steps as renderCircleForPicking, but only LINE entities are drawn.
          if ((entity.getTypes() == Entity.EntityTypes.LINE))
          {
              int parentId = entity.getParentId();

              int polylineIndex = entity.getId();
              GLPolyline glLine = renderer.compiler.glPolylines.get(polylineIndex);
              // apply the parent's world transform when the parent changes
              if (parentId != lastParentId)
              {
                  wTransform = renderer.postProcessor.worldTransforms.get(entity.getParentId());
                  renderer._camera.renderer.applyTransform(wTransform, renderer.plShader, mvMatrix);
              }

              final int offset = entity.getOffset();

              if (glLine.vbo == null)
                  continue;

              // render type-to-process : LINE

              GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glLine.vbo.get(0));

              GLES20.glEnableVertexAttribArray(shader._aVertexPos);
              GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
              GLES20.glLineWidth(10.0f);
              float[] finalColor = new float[4];

              final PickingEncoder pConversion = new PickingEncoder();
              Color curPickingColor = pConversion.encode(entity.getTypes(), pos);
              finalColor[0] = curPickingColor.getR() / 255.0f;
              finalColor[1] = curPickingColor.getG() / 255.0f;
              finalColor[2] = curPickingColor.getB() / 255.0f;
              finalColor[3] = curPickingColor.getA() / 255.0f;
              shader.uploadColor(finalColor);

              GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, glLine.offsets.get(offset), glLine.offsets.get(offset + 1) - glLine.offsets.get(offset));

              // Updated only after a draw, so a skip on a null vbo makes the next entity apply its
              // transform again.
              lastParentId = parentId;

          }
      }

  }

  // renders a huge buffer of lines with GL_LINE_STRIP
  // this method handles a segmented huge buffer
  public static void renderHolesPolylines(PolylineShader shader,
                                          TempPolyline tempPolyline)
  {

      if (tempPolyline.getGlPolyline().vbo == null)
      {
          // The first draw uploads the hole polyline; later calls reuse the same buffer.
          createBuffer(tempPolyline.getPolyline(), tempPolyline.getGlPolyline());
      }
      // A polyline without vertices gets no VBO and draws nothing.
      if (tempPolyline.getGlPolyline().vbo == null)
          return;

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tempPolyline.getGlPolyline().vbo.get(0));

      GLES20.glEnableVertexAttribArray(shader._aVertexPos);
      // 3 floats per position
      GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
      GLES20.glLineWidth(3.0f);

      // Hole outlines are drawn in red at width 3.
      float col[] = new float[]{1f, 0f, 0f};
      shader.uploadColor(col);

      for (int i = 0; i < tempPolyline.getGlPolyline().offsets.capacity() - 1; i++)
      {
          GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, tempPolyline.getGlPolyline().offsets.get(i), tempPolyline.getGlPolyline().offsets.get(i + 1) - tempPolyline.getGlPolyline().offsets.get(i));
      }
  }

  // renders a huge buffer of lines with GL_LINE_STRIP
  // this method handles a segmented huge buffer
  public static void renderClipPlanePolylines(PolylineShader shader,
                                              GLPolyline polyline, ClipPlane clipPlane)
  {

      // Uploads the clip plane polyline on the first draw of its GLPolyline and reuses it on later
      // calls; without a GLPolyline nothing is drawn. The polyline argument is not used.
      if (clipPlane.getGlPolyline() == null)
          return;
      if (clipPlane.getGlPolyline().vbo == null)
      {
          createBuffer(clipPlane.getPolyline(), clipPlane.getGlPolyline());
      }

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, clipPlane.getGlPolyline().vbo.get(0));

      GLES20.glEnableVertexAttribArray(shader._aVertexPos);
      // 3 floats per position
      GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
      GLES20.glLineWidth(3.0f);

      // Clip-plane outlines are drawn in black at width 3.
      float col[] = new float[]{0f, 0f, 0f};
      shader.uploadColor(col);

      // Same strip walk as render: each consecutive pair of offsets gives one strip.
      for (int i = 0; i < clipPlane.getGlPolyline().offsets.capacity() - 1; i++)
      {
          GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, clipPlane.getGlPolyline().offsets.get(i), clipPlane.getGlPolyline().offsets.get(i + 1) - clipPlane.getGlPolyline().offsets.get(i));
      }
  }
}
