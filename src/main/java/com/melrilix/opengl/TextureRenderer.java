/*
 * Finds an image named after a texture index in the current unzip folder and asks the native layer
 * to create a texture buffer for it. It then decodes the image, flips it vertically, shrinks it to
 * power-of-two sides no longer than 256, and uploads it to the GL_TEXTURE_2D target. Rendering is
 * handed to the native layer and deletion to GLES20.
 */
package com.melrilix.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.melrilix.utils.LocalFolder;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class TextureRenderer
{
	public static void createBuffer(int textureIndex, GLTexture gT)
	{
		// -1 means no texture, so nothing is created.
		if(textureIndex == -1)
			return;
		String filePath = getTexFilePath(textureIndex);
		// A missing file becomes an empty path. decodeFile then yields null, and setResizedImage
		// returns false without uploading.
		if(filePath == null)
			filePath = "";
		NativeAPIs.createTextureBuffer(filePath);
		setResizedImage(filePath);
	}
	
	public static void deleteBuffer(GL10 gl, GLTexture gT)
	{
		GLES20.glDeleteTextures(1, gT.to);
	}
	
	public static void render(int materialIndex, ModelShader shader)
	{
		NativeAPIs.renderTexture(materialIndex, shader._textureFlag, shader._uSampler);
	}
	
	private static String getTexFilePath(int textureIndex)
	{
		try
		{
			// Extensions are tried in the order png, jpg, jpeg, bmp, and the first file that
			// exists wins, so 7.png is chosen over 7.jpg.
			String[] fileTypes = new String[4];
			fileTypes[0] = textureIndex + "" + ".png";
			fileTypes[1] = textureIndex + "" + ".jpg";
			fileTypes[2] = textureIndex + "" + ".jpeg";
			fileTypes[3] = textureIndex + "" + ".bmp";
			for (int index = 0; index < fileTypes.length; index++)
			{
				File mFile = new File(LocalFolder.currentUnzipFilePath + "/", fileTypes[index]);
				if (mFile.exists())
				{
					return mFile.getAbsolutePath();
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;
	}
	
	private static boolean setResizedImage(String filePath)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		
		// flip vertically
		Matrix matrix = new Matrix();
		matrix.postScale(1.0f, -1.0f);
		
		if (bitmap == null)
			return false;

		Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();	
		
		// optimize texture size - limit the longer side to 256 pixels
		if (flippedBitmap == null)
			return false;

		int baseWidth = flippedBitmap.getWidth();
		int baseHeight = flippedBitmap.getHeight();
		// For a portrait bitmap the sides are swapped so baseWidth is the longer one and one rule
		// covers both orientations. The swap below puts them back.
		if (flippedBitmap.getHeight() > flippedBitmap.getWidth())
		{
			baseWidth = flippedBitmap.getHeight();
			baseHeight = flippedBitmap.getWidth();
		}
		float maxSize = 256;
		if (baseWidth > maxSize)
		{
			// The short side keeps the aspect ratio before rounding. For example, 1000x600 gives
			// 256x153, which rounds down to 256x128.
			baseHeight = (int) ((maxSize * 1.0f / baseWidth) * baseHeight);
			baseWidth = (int) maxSize;
			baseWidth = nearestPowerOfTwo(baseWidth);
			baseHeight = nearestPowerOfTwo(baseHeight);
		}
		else
		{
			baseWidth = nearestPowerOfTwo(baseWidth);
			baseHeight = nearestPowerOfTwo(baseHeight);
		}

		if (flippedBitmap.getHeight() > flippedBitmap.getWidth())
		{
			int temp = baseWidth;
			baseWidth = baseHeight;
			baseHeight = temp;
		}
			
		// A very thin image can round a side to 0. For example, 2000x1 scales the short side to
		// 0.128, which truncates to 0.
		if(baseWidth <= 0 || baseHeight <= 0)
			return false;
			
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(flippedBitmap, baseWidth, baseHeight, true);
		if (scaledBitmap == null)
			return false;
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, scaledBitmap, 0);
		flippedBitmap.recycle();
		scaledBitmap.recycle();

		return true;
	}
	
	/**
	 * Returns the largest power of two not above cur, so 153 gives 128 and 256 gives 256. Zero or
	 * a negative value gives 0.
	 */
	private static int nearestPowerOfTwo(int cur)
	{
		int n = 1;
		while (n < cur)
		{
			n <<= 1;
		}
		if (n > cur)
		{
			n >>= 1;
		}
		return n;
	}
}
