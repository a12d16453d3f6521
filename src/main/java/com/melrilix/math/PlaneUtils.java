/*
 * Builds and queries planes stored as four floats (a, b, c, d) meaning a*x + b*y + c*z + d = 0.
 * flipPlaneNormal chains pointOnPlane, planeNormal and createWithPointAndNormal to rebuild a plane
 * facing the other way.
 */
package com.melrilix.math;

public class PlaneUtils
{
    
    public float[] createWithPointAndNormal( float[] point, float[] normal )
    {
        final float p[] = new float[ 4 ];
        int i;
        
        for ( i=0; i<3; i++ )
        {
            p[i] = normal[i];
        }//for
        
        p[3] = 0.0f;
        
        for ( i=0; i<3; i++ )
        {
            // d = -(normal · point), so the point satisfies the equation: normal (0,0,1) through
            // (0,0,5) gives d = -5.
            p[3] += -1.0f * normal[i] * point[i];
        }/*for*/
        
        return p;
    }
    
    
    
    public float[] flipPlaneNormal( float[] plane ) 
    {
        final float point[] = pointOnPlane( plane );
        final float normal[] = planeNormal( plane );
        
        return createWithPointAndNormal( point, (new VectorUtils()).scale( normal, -1.0f ) );
    }
    
    
    public float[] planeNormal( float[] plane )
    {
        final float normal[] =
          {
            plane[ 0 ],
            plane[ 1 ],
            plane[ 2 ]
          };
        
        return (new VectorUtils()).normalize( normal );
    }
    
    
    public float[] pointOnPlane( float[] plane )
    {
        final float point[] = {0, 0, 0};
        final float compTol = 0.0001f;
        
        // Solves for the first coefficient at least 0.0001 in size and leaves the other
        // coordinates zero, so (0,0,2,-10) gives (0,0,5); when every coefficient is that small,
        // the origin is returned.
        if ( !( Math.abs( plane[ 0 ] ) < compTol ) )
        {
            point[ 0 ] = -plane[ 3 ] / plane[ 0 ];
        }
        else if ( !( Math.abs( plane[ 1 ] ) < compTol ) ) 
        {
            point[ 1 ] = -plane[ 3 ] / plane[ 1 ];
        }
        else if ( !( Math.abs( plane[ 2 ] ) < compTol ) ) 
        {
            point[ 2 ] = -plane[ 3 ] / plane[ 2 ];
        }
        
        return point;
    }
    
}
