/*
 * Converts rotations between axis-angle form, quaternions stored as (x, y, z, w) with w last, and
 * 4x4 matrices in 16-float arrays. quatToMatrix and quatFromMatrix are the two directions of the
 * matrix conversion, and quatFromMatrix renormalizes its result through normalizeQuaternion.
 * getAxis and getAngle take a unit quaternion apart again, and interpolate feeds them back through
 * quatFromAxisAngle and quatToMatrix.
 */
package com.melrilix.math;

public class QuatUtils 
{
    
    /**
      * A quaternion has the following representation
      * <p>
      * <code>( { sin(angle/2)*axis.x }, { sin(angle/2)*axis.y }, { sin(angle/2)*axis.z }, { cos(angle/2) }</code>
      * <p>
      * <b>axis</b>    is assumed to be a unit vector.
      * <p>
      * <b>angle</b>   is assumed to be in radians
     */
    public float[] quatFromAxisAngle( float[] axis, float angle )
    {
        final float quat[] = new float[4];
        
        double halfAngle = angle/2.0f;
        
        float sinA2 = (float) Math.sin( halfAngle );
        float cosA2 = (float) Math.cos( halfAngle );
        
        // The axis is normalized even if it is already unit length; a near-zero axis comes back
        // unchanged, giving (0, 0, 0, cos(angle/2)).
        final float normAxis[] = (new VectorUtils()).normalize( axis );
        
        quat[ 0 ] = normAxis[ 0 ]*sinA2;
        quat[ 1 ] = normAxis[ 1 ]*sinA2;
        quat[ 2 ] = normAxis[ 2 ]*sinA2;
        quat[ 3 ] = cosA2;    
        
        return quat;
    }
    
    
    public float[] quatToMatrix( float[] quat )
    {
        final float matrix[] = new float[16];
        float x2, xy, xz, xw;
        float y2, yz, yw;
        float z2, zw;
    
        x2 = quat[ 0 ] * quat[ 0 ];
        xy = quat[ 0 ] * quat[ 1 ];
        xz = quat[ 0 ] * quat[ 2 ];
        xw = quat[ 0 ] * quat[ 3 ];
    
        y2 = quat[ 1 ] * quat[ 1 ];
        yz = quat[ 1 ] * quat[ 2 ];
        yw = quat[ 1 ] * quat[ 3 ];
    
        z2 = quat[ 2 ] * quat[ 2 ];
        zw = quat[ 2 ] * quat[ 3 ];
    
        // Only the rotation entries and index 15 are set below, so the translation and projection
        // slots (3, 7, 11, 12, 13, 14) must start at zero.
        for ( int i=0; i<16; i++ )
        {
          matrix[ i ] = 0.0f;
        }/*for*/
    
        // Index 1 holds the row 1, column 0 term 2(xy + zw), so each run of four entries is a
        // column.
        matrix[  0 ] = 1.0f - 2.0f * ( y2 + z2 );
        matrix[  1 ] =  2.0f * ( xy + zw );
        matrix[  2 ] =  2.0f * ( xz - yw );
    
        matrix[  4 ] =  2.0f * ( xy - zw );
        matrix[  5 ] = 1.0f - 2.0f * ( x2 + z2 );
        matrix[  6 ] =  2.0f * ( yz + xw );
    
        matrix[  8 ] =  2.0f * ( xz + yw );
        matrix[  9 ] =  2.0f * ( yz - xw );
        matrix[ 10 ] = 1.0f - 2.0f * ( x2 + y2 );
    
        matrix[ 15 ] = 1.0f;
        
        return matrix;
    }
    
    
    
    public float[] quatFromMatrix( float[] matrix )
    {
        final float quat[] = new float[4];
        // For a unit quaternion's matrix this is 4w²; the identity gives 4, then s = 0.25, w = 1
        // and x = y = z = 0.
        float tmp = matrix[ 0 ] + matrix[ 5 ] + matrix[ 10 ] + 1;
        
        if (tmp > 0) 
        {
          double s = 0.5 / Math.sqrt(tmp);
    
          quat[ 3 ]  = (float) 0.25 / (float) s;
          quat[ 0 ] = (matrix[ 6 ] - matrix[ 9 ]) * (float) s;
          quat[ 1 ] = (matrix[ 8 ] - matrix[ 2 ]) * (float) s;
          quat[ 2 ] = (matrix[ 1 ] - matrix[ 4 ]) * (float) s;
        } 
        else 
        {
          // Otherwise the largest diagonal entry picks which component to derive first, keeping s,
          // four times that component, away from zero.
          if (matrix[ 0 ] > matrix[ 5 ] && matrix[ 0 ] > matrix[ 10 ]) 
          {
        
            float s = (float) (2 * Math.sqrt(matrix[ 0 ] + 1.0f - matrix[ 5 ] - matrix[ 10 ]));
        
            quat[ 0 ] = (float) 0.25 * s;
            quat[ 1 ] = (matrix[ 1 ] + matrix[ 4 ]) / s;
            quat[ 2 ] = (matrix[ 2 ] + matrix[ 8 ]) / s;
            quat[ 3 ] = (matrix[ 6 ] - matrix[ 9 ]) / s;
          } 
          else 
          {
            if (matrix[ 5 ] >= matrix[ 0 ] && matrix[ 5 ] > matrix[ 10 ]) 
            {
          
              float s = (float) (2.0 * Math.sqrt(matrix[ 5 ] + 1.0f - matrix[ 0 ] - matrix[ 10 ]));
          
              quat[ 0 ] = (matrix[ 1 ] + matrix[ 4 ]) / s;
              quat[ 1 ] = (float) 0.25 * s;
              quat[ 2 ] = (matrix[ 6 ] + matrix[ 9 ]) / s;
              quat[ 3 ] = (matrix[ 8 ] - matrix[ 2 ]) / s;
            } 
            else 
            {
          
              float s = (float) (2.0 * Math.sqrt(matrix[ 10 ] + 1.0f - matrix[ 0 ] - matrix[ 5 ]));
          
              quat[ 0 ] = (matrix[ 2 ] + matrix[ 8 ]) / s;
              quat[ 1 ] = (matrix[ 6 ] + matrix[ 9 ]) / s;
              quat[ 2 ] = (float) 0.25 * s;
              quat[ 3 ] = (matrix[ 1 ] - matrix[ 4 ]) / s;
            }
          }
        }/*else..*/
        
        normalizeQuaternion( quat );
        
        return quat;
    }
    
    
    
    /**
     * Divides in place by the four-component length; an all-zero quaternion turns into NaNs.
     */
    public void normalizeQuaternion( float quat[] )
    {
        float norm = 0.0f;
        
        for ( int i=0; i<4; i++ )
        {
            norm += quat[i] * quat[i];
        }/*for*/
        
        norm = (float) Math.sqrt( norm );
        
        for ( int i=0; i<4; i++ )
        {
            quat[i] /= norm;
        }/*for*/
    }
    
    
    public float[] getAxis( float quat[] )
    {
        final float rAxis[] = new float[4];
        // For a unit quaternion this is sin(angle/2); below 0.001 it is replaced by 1, so x, y and
        // z are returned undivided, and the fourth slot stays 0.
        float scale = (float) Math.sqrt( 1.0 - quat[ 3 ] * quat[ 3 ] );
    
        if ( Math.abs ( scale ) < 0.001f ) 
        {
          scale = 1.0f;  
        }
        
        rAxis[ 0 ] = quat[ 0 ] / scale;
        rAxis[ 1 ] = quat[ 1 ] / scale;
        rAxis[ 2 ] = quat[ 2 ] / scale;
        
        return rAxis;
    }
    
    
    public float getAngle( float quat[] )
    {
        // A w in [-1, 1] maps to an angle in [0, 2π]; values outside that range give NaN.
        return (float) (2.0 * Math.acos( quat[ 3 ] ));
    }
    
    
    public float[] interpolate( float quat[], float t ) 
    {
        // Keeps the axis and scales the angle by t, so t = 0 gives the identity matrix and t = 1
        // the full rotation.
        return quatToMatrix( quatFromAxisAngle( getAxis( quat ), getAngle( quat ) * t ) );
    }
}
