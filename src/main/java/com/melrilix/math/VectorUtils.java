package com.melrilix.math;

public class VectorUtils 
{
    private final float compTol = 0.0001f;
    
    
    /**
     * Fills every element with zero, whatever the length.
     */
    public void init( float[] v )
    {
        for ( int i=0; i<v.length; i++ )
        {
            v[i] = 0.0f;
        }/*for*/
    }
    
    
    /**
     * Indices 0, 5, 10 and 15 are the diagonal of a 4x4 matrix stored in 16 floats, so mat needs
     * at least 16 elements.
     */
    public void identityMatrix( float mat[] )
    {
        for ( int row=0; row<mat.length; row++ )
        {
            mat[row] = 0.0f;
        }/*for*/
        
        mat[ 5*3 ] = 1.0f;
        mat[ 5*2 ] = 1.0f;
        mat[ 5*1 ] = 1.0f;
        mat[ 5*0 ] = 1.0f;
    }
    
    /**
     * The element at index 3 is set to 1, so c needs at least 4 elements.
     */
    public void initColor( float[] c )
    {
        init( c );
        
        c[ 3 ] = 1;
    }
    
    public void initMatrix( float m[] )
    {
        init( m );
        
        m[ 5*3 ] = 1.0f;
        m[ 5*2 ] = 1.0f;
        m[ 5*1 ] = 1.0f;
        m[ 5*0 ] = 1.0f;
    }
    
    
    /** 
      * Copy array a2 to array a1. a2 must be of
      * equal size with or smaller than a1.
      * <p>
      * @param a1 Destination array.<br>
      * @param a2 Source array.<br>
      * @param start Index in a1 where a2 is copied to.<br>
      */
    public void copy( float a2[], float a1[], int start ) 
    {
        // Throws ArrayIndexOutOfBoundsException unless a1 has at least start + a2.length elements.
        for ( int i=0; i<a2.length; i++ )
        {
            a1[start + i] = a2[i];
        }
    }
    
    /** 
      * Copy as many elements of array a2 as a1
      * holds from start to array a1.
      * <p>
      * @param a1 Destination array.<br>
      * @param a2 Source array.<br>
      * @param start Index in a1 where a2 is copied to.<br>
      */
    public void copySmart( float a2[], float a1[], int start ) 
    {
        for ( int i=0; i<a1.length - start; i++ )
        {
            a1[start + i] = a2[i];
        }
    }
    
    
    
    /**
      * Normalize array v.
      * <p>
      * @param v Vector array.<br>
      * @return Normalized vector.
      */
    public float[] normalize( float v[] )
    {
        final float normalized[] = new float[ v.length ];
        
        final float norm = distance( v );  
        
        // Below the tolerance, the same input array is returned, not a new one. Writes to the
        // result then also change v.
        if ( Math.abs( norm ) < compTol )
        {
            return v;
        }
        
        for ( int i=0; i<v.length; i++ )
        {
            normalized[i] = v[i]/norm;
        }
        
        return normalized;
    }
    
    
    /**
      * Normalize array v.
      * <p>
      * @param v Vector array.<br>
      * @return Normalized vector.
      */
    public float[] normalize2( float v[] )
    {
        final float normalized[] = new float[ v.length ];
        
        double mag;
	
	mag = mag(v);
	// Only the first three components are set, and any others stay 0. A zero vector gives 0/0, so
	// every component becomes NaN.
	for (int i = 0; i < 3; i++) 
        {
	    normalized[i] = (float) (v[ i ] / mag);
	}
        
        return normalized;
    }
    
    
    /**
      * Add two vectors v1 and v2.
      * <p>
      * @param v1 Origin vector.<br>
      * @param v2 Vector to add to vector v1.<br>
      * @return Added vector.
      */
    public float[] add( float v1[], float v2[] )
    {
        final float added[] = new float[ v1.length ];
        
        for ( int i=0; i<v1.length; i++ )
        {
            added[i] = v1[i] + v2[i];
        }
        
        return added;
    }
    
    
    /**
      * Subtract two vectors v1 and v2.
      * <p>
      * @param v1 Origin vector.<br>
      * @param v2 Vector to subtract from vector v1.<br>
      * @return Subtracted vector.
      */
    public float[] subtract( float v1[], float v2[] )
    {
        final float subtracted[] = new float[ v1.length ];
        
        for ( int i=0; i<v1.length; i++ )
        {
            subtracted[i] = v1[i] - v2[i];
        }
        
        return subtracted;
    }
    
    
    
    /**
      * Scale a vector.
      * <p>
      * @param v Origin vector.<br>
      * @param s Value to scale vector.<br>
      * @return Scaled vector.
      */
    public float[] scale( float v[], float s )
    {
        final float scaled[] = new float[ v.length ];
        
        for ( int i=0; i<v.length; i++ )
        {
            scaled[i] = v[i]*s;
        }
        
        return scaled;
    }
    
    
    /**
      * Move a point on the plane defined 
      * by a line pointing in the direction of
      * a unit <b>direction</b> vector and 
      * moved <b>distance</b> units from the 
      * <b>baseVec</b> vector.
      * <p>
      * @param baseVec The base vector.<br>
      * @param direction The direction vector.<br>
      * @param distance The distance from the <b>baseVec</b> vector.<br>
    */
    public float[] move( float baseVec[], float direction[], float distance )
    {
        final float vec[] = scale( direction, distance );
        
        final float resultVec[] = new float[ baseVec.length ];
        
        int i;
        
        // Only x, y and z are moved. Extra elements of the result stay 0 rather than being copied
        // from baseVec.
        for( i=0; i<3; i++ )
        {
          resultVec[ i ] = baseVec[ i ] +  vec[ i ];
        }/*for--*/
        
        return resultVec;
    }
    
    
    /**
      * Determine the distance that a vector 
      * extends from the origin of the coordinate
      * system.
      * <p>
      * @param v Vector to determine length of.<br>
      * @return Distance of vector from the origin of the
      * coordinate system.
      */
    public float distance( float v[] )
    {
        float dist = 0;
        
        for ( int i=0; i<v.length; i++ )
        {
            dist += v[i]*v[i];
        }
        
        return (float) Math.sqrt( dist );
    }
    
    
    /**
      * Determine the distance between the 
      * two vectors v1 and v2.
      * <p>
      * @param v1 Vector to determine length between.<br>
      * @param v2 Vector to determine length between.<br>
      * @return Distance between vectors.
      */
    public float distance( float v1[], float v2[] )
    {
        float dist = 0;
        
        float q;
        
        // Iterates over v1.length, so v2 must be at least as long as v1.
        for ( int i=0; i<v1.length; i++ )
        {
            q = ( v1[i] - v2[i] );
            dist += q*q;
        }
        
        return (float) Math.sqrt( dist );
    }
    
    /**
     * Uses only the first three components, whatever the array lengths.
     */
    public float dot( float u[], float v[] )
    {
        float dotVal = 0;
        
        for ( int i=0; i<3; i++ )
        {
            dotVal += u[i]*v[i];
        }/*for*/
        
        return dotVal;
    }
    
    
    /**
     * Like dot, this reads only three components, so a 4-element homogeneous vector gives its 3D
     * length.
     */
    public double mag( float vec[] )
    {
        double magnitude = 0.0;
	
	for (int i = 0; i < 3; i++) 
        {
	    magnitude += vec[ i ] * vec[ i ];
	}
        
        magnitude = Math.sqrt( magnitude );
        
        return magnitude;
    }
    
    
    
    /** 
      * Return an array subset of src. The subset
      * contains len elements and starts at the 
      * index start.
      * <p>
      * @param src Source array <b>src</b>.<br>
      * @param start Start index of source array src.<br>
      * @param len Stop on the element that follows
      * the element at index(start+len-1).<br>
      * @return New <b>len</b> sized vector array.<br>
      */
    public float[] getTuple( float src[], int start, int len )
    {
        final float tuple[] = new float[ len ];
        
        // Throws ArrayIndexOutOfBoundsException unless start + len is no greater than src.length.
        for ( int i=start; i<(start + len); i++ )
        {
            tuple[ i - start ] = src[ i ];
        }
        
        return tuple;
    }
    
    
    /**
     * Right-handed: cross(x, y) = z. Both arrays need at least three elements.
     */
    public float[] cross( float Vj[], float Vk[] )
    {
        final float crossProduct[] =
          { 
            Vj[ 1 ] * Vk[ 2 ] - Vj[ 2 ] * Vk[ 1 ],
            Vj[ 2 ] * Vk[ 0 ] - Vj[ 0 ] * Vk[ 2 ],
            Vj[ 0 ] * Vk[ 1 ] - Vj[ 1 ] * Vk[ 0 ]
          };
        
        return crossProduct;
    }
    
    
    //Cross product of three 4D vectors, built from the
    //cofactors of a 4 by 4 determinant formed with them
    float[] cross3Vectors(float[] Vj, float[] Vk, float[] Vi) 
    {
        float[] eV = new float[4];
        init(eV);
	// Each of A to D is the 3x3 minor that excludes one column, with alternating signs. This makes
	// the result orthogonal to all three input vectors.
	float A = Vj[ 1 ] * ( Vk[ 2 ] * Vi[ 3 ] - Vi[ 2 ] * Vk[ 3 ] ) -
	          Vj[ 2 ] * ( Vk[ 1 ] * Vi[ 3 ] - Vi[ 1 ] * Vk[ 3 ] ) +
	          Vj[ 3 ] * ( Vk[ 1 ] * Vi[ 2 ] - Vi[ 1 ] * Vk[ 2 ] );

	float B = -( Vj[ 0 ] * ( Vk[ 2 ] * Vi[ 3 ] - Vi[ 2 ] * Vk[ 3 ] ) -
		Vj[ 2 ] * ( Vk[ 0 ] * Vi[ 3 ] - Vi[ 0 ] * Vk[ 3 ] ) +
		Vj[ 3 ] * ( Vk[ 0 ] * Vi[ 2 ] - Vi[ 0 ] * Vk[ 2 ] ) );

	float C = Vj[ 0 ] * ( Vk[ 1 ] * Vi[ 3 ] - Vi[ 1 ] * Vk[ 3 ] ) -
	          Vj[ 1 ] * ( Vk[ 0 ] * Vi[ 3 ] - Vi[ 0 ] * Vk[ 3 ] ) +
	          Vj[ 3 ] * ( Vk[ 0 ] * Vi[ 1 ] - Vi[ 0 ] * Vk[ 1 ] );

	float D = -( Vj[ 0 ] * ( Vk[ 1 ] * Vi[ 2 ] - Vi[ 1 ] * Vk[ 2 ] ) -
		Vj[ 1 ] * ( Vk[ 0 ] * Vi[ 2 ] - Vi[ 0 ] * Vk[ 2 ] ) +
		Vj[ 2 ] * ( Vk[ 0 ] * Vi[ 1 ] - Vi[ 0 ] * Vk[ 1 ] ) );

	eV[ 0 ] = A;
	eV[ 1 ] = B;
	eV[ 2 ] = C;
	eV[ 3 ] = D;
        return eV;
    }
    
    
    
    /** 
      * Find a plane given a point and its normal
      * <p>
      * @param point Point.<br>
      * @param normal Plane normal <b>normal</b>.<br>
      * @return Plane as a 4 float array where the first
      * 3 indices are the plane's normal and the last
      * index is the plane's distance.<br>
      */
    public float[] vecPlane( float[] point, float[] normal )
    {
        // The plane is stored normalized, so d is the signed distance from the origin. For
        // example, point (0,0,2) and normal (0,0,5) give (0,0,1,-2).
        final float nrm[] = normalize( normal );
        
        final float plane[] =
          {
            nrm[ 0 ],
            nrm[ 1 ],
            nrm[ 2 ],
            -dot( point, nrm )
          };
        
        return plane;
    }
    
    
    
    /*
      Find a point on the specified plane
    */
    public float[] getPointOnPlane(float plane[]) 
    {
         float p[] = new float[3];
        
        // Returns the point where the plane crosses the first axis whose coefficient is not near
        // zero. (0,0,1,-2) gives (0,0,2). If all three coefficients are near zero, the origin is
        // returned.
        if ( ! ( Math.abs( plane[ 0 ] ) < compTol ) )
        {
            p[ 0 ] = -plane[ 3 ] / plane[ 0 ];
        }
        else if ( ! ( Math.abs( plane[ 1 ] ) < compTol ) )
        {
            p[ 1 ] = -plane[ 3 ] / plane[ 1 ];
        }
        else if ( ! ( Math.abs( plane[ 2 ] ) < compTol ) )
        {
            p[ 2 ] = -plane[ 3 ] / plane[ 2 ];
        }
        
        return p;
    }
    
    
}
