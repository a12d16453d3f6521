/*
 * Static helpers for random values, date strings, distances and angles, and for building hole
 * outlines as Polyline data. GetHolePl is the main geometry path. It samples two circles of radius
 * r, one around v1 and one around v2, using axes derived from vn. It then packs them with the
 * v1–v2 segment into one flat vertex buffer plus an offset buffer that marks where each polyline
 * begins. The list-to-array helpers write by index into arrays that the caller must size.
 */
package com.melrilix.utils;

import android.text.format.DateUtils;

import com.melrilix.data.Point;
import com.melrilix.data.Polyline;
import com.melrilix.math.VectorUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class MathUtils
{


    /**
     * Generate random number
     * @param start
     * @param range
     * @return
     */
    public static int  generateRandomNumber(int start , int range)
    {
        // Returns a value from start to start + range - 1, so start 10 and range 5 give 10..14.
        // Random.nextInt throws IllegalArgumentException when range is zero or negative.
        return  start + new Random().nextInt(range);
    }

    /**
     * Parse the Date String to string format
     * @param time
     * @return
     */
    public static String parseDate( String time)
    {

        // The input is read in UTC with US month abbreviations: month, day, year, hour, minute and
        // an AM/PM marker.
        DateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm a", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date timestamp = new Date();

        try
        {
            // If parsing fails, timestamp keeps the current time, so the span measured below is
            // about zero.
            timestamp = simpleDateFormat.parse(time);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm a", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        // The span from the parsed time to now is expressed in whole minutes or coarser, in
        // abbreviated form.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(
                timestamp.getTime(),
                date.getTime(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

        return  relativeTime.equals("0 min. ago") ? "Just Now" : relativeTime.toString();
    }

    /**
     * Get Current Date in formatted string
     * @return
     */
    public static String getDate()
    {
        Date date   = Calendar.getInstance().getTime();
        // Unlike parseDate, this uses the default locale; it formats in UTC.
        DateFormat dateFormat = new SimpleDateFormat("MMM d,  yyyy HH:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return  dateFormat.format(date);
    }

    /**
     * Generate random UUID
     * @return
     */
    public static String generateUUID()
    {

        try
        {
            // UUID.randomUUID gives a random version 4 UUID as 36-character hyphenated text; null
            // is returned only if creation throws.
            UUID uuid = UUID.randomUUID();
            return  uuid.toString();
        }
        catch (Exception e)
        {
            return  null;
        }

    }


    /**
     * Copies capacity floats by absolute index, so the point's buffer must hold at most three
     * values or the write past result[2] throws.
     */
    public static float[] floatBufferToFloat(Point point)
    {
        float[] result= new float[3];
        point.buffer.rewind();

        for(int i = 0; i < point.buffer.capacity(); ++i)
            result[i] = point.buffer.get(i);

        return result;
    }



    /**
     * Euclidean distance over the first three components only; (0,0,0) and (3,4,0) give sqrt(9 +
     * 16) = 5.
     */
    public static double Distance( float[] vec1, float[] vec2)
    {
        double dist = 0;
        dist += Math.sqrt( Math.pow(vec1[0] - vec2[0] , 2) +
                Math.pow(vec1[1] - vec2[1] , 2) +
                Math.pow(vec1[2] - vec2[2] , 2)
        );
        return  dist;
    }


    /**
     * The dot product is used as the cosine, so both inputs must be unit vectors. A dot above 1
     * from rounding gives 0 degrees and one below -1 gives 180. For example, (1,0,0) and (0,1,0)
     * give 90.
     */
    public static double Angle(float[] v1, float[] v2)
    {
        VectorUtils vu = new VectorUtils();
        double cosine = vu.dot(v1, v2);
        if (cosine > 1.0) return 0;
        if (cosine < -1.0) return 180;
        return Math.acos(cosine) * 180 / Math.PI;
    }

    public static String roundOffValue(double value)
    {
        // Keeps at most three decimals and drops trailing zeros, using DecimalFormat's half-even
        // rounding and the default locale's separator: 1.23456 gives "1.235" and 2.5 gives "2.5".
        DecimalFormat df = new DecimalFormat("#.###");
        return df.format(value);
    }

    /**
     * Appends copies and does not clear the target. Each list element goes into a fresh 16-float
     * array, so shorter sources are zero-padded and longer ones throw. A float[] source is copied
     * element by element into a target that must be at least as long. Any other type is ignored.
     */
    public void copyData( Object dataToCopy , Object dataToPaste )
    {
        if(dataToCopy instanceof ArrayList)
        {
            ArrayList<float[]> tempDataToCopy = (ArrayList<float[]>) dataToCopy;
            ArrayList<float[]> tempDataToPaste = (ArrayList<float[]>) dataToPaste;

            for(int index = 0 ; index < tempDataToCopy.size() ; index++)
            {
                float[] currentMatrix = tempDataToCopy.get(index) ;
                float[] transformationMatrixLocal = new float[16];
                for (int matCounter = 0; matCounter < currentMatrix.length; ++matCounter)
                    transformationMatrixLocal[matCounter] = currentMatrix[matCounter];

                tempDataToPaste.add(transformationMatrixLocal);
            }
        }

        if( dataToCopy instanceof float[] )
        {
            float[] tempDataToCopy = (float[]) dataToCopy;
            float[] tempDataToPaste = (float[]) dataToPaste;

            for(int index = 0 ; index < tempDataToCopy.length ; index++)
                tempDataToPaste[index] = tempDataToCopy[index];
        }
    }


    public static Polyline GetHolePl( float[] v1, float[] v2,
                                      float[] vn, float r)
    {

        // off holds the vertex index where each polyline starts, plus a final end index; vert
        // holds flat x, y, z triples.
        ArrayList<Integer> off = new ArrayList<Integer> ();
        ArrayList<Float> vert = new ArrayList<Float> ();

        int start = vert.size() / 3;
        for(int i = 0; i < 6; ++i) {
            if(i < 3)
                vert.add(v1[i]);
            else
                vert.add(v2[i-3]);
        }
        off.add(start);

        start = vert.size() / 3;
        // The v1–v2 segment occupies vertices 0 and 1, so the first circle starts at vertex 2.
        off.add(2);
        float [] vp1 = (new VectorUtils()).vecPlane(v1, vn);
        float [] vpp1 = (new VectorUtils()).getPointOnPlane(vp1);
        float [] vpv1 = (new VectorUtils()).subtract(vpp1, v1);
        float[] vec1 = (new VectorUtils()).normalize(vpv1);
        // vec1 is a unit direction derived through VectorUtils from v1 and vn. nrm1 is the
        // normalized cross product of vec1 and vn, so it is perpendicular to both and forms the
        // circle's second axis.
        float[] ccl1 = (new VectorUtils()).cross( vec1, vn);
        float[] nrm1 = (new VectorUtils()).normalize(ccl1);
        for(int i = 0; i < 100; ++i)
        {
            double value = 6.2831852;
            // Sample i uses the angle i·6.2831852/100 radians, and the point is v1 + r·cos·vec1 +
            // r·sin·nrm1.
            double length = ( i *value / 100);
            double xOnCircle = r * Math.cos(length);
            double yOnCircle = r * Math.sin(length);

            {
                float[] v1Temp = { vec1[0], vec1[1], vec1[2]};
                float[] v2Temp =(new VectorUtils()).scale( v1Temp, (float) (xOnCircle));

                float[] v3Temp = { nrm1[0], nrm1[1], nrm1[2]};
                float[] v4Temp =(new VectorUtils()).scale( v3Temp, (float) (yOnCircle));

                float[] v5Temp =(new VectorUtils()).add( v2Temp, v4Temp);

                float[] v6Temp =(new VectorUtils()).add( v5Temp, v1);
                vert.add(v6Temp[0]);
                vert.add(v6Temp[1]);
                vert.add(v6Temp[2]);
            }
        }


        if((vert.size() / 3) > start)
        {
            // The first circle point is appended again so the loop closes: 2 + 100 samples + 1
            // copy gives 103 vertices, and off becomes [0, 2, 103].
            vert.add(vert.get(start * 3));
            vert.add(vert.get(start * 3 + 1));
            vert.add(vert.get(start * 3 + 2));
        }
        off.add(vert.size() / 3);


        start = vert.size() / 3;

        float [] vp2 = (new VectorUtils()).vecPlane(v2, vn);
        float [] vpp2 = (new VectorUtils()).getPointOnPlane(vp2);
        float [] vpv2 = (new VectorUtils()).subtract(vpp2, v2);

        float[] vec2 = (new VectorUtils()).normalize(vpv2);
        float[] ccl2 = (new VectorUtils()).cross( vec2, vn);
        float[] nrm2 = (new VectorUtils()).normalize(ccl2);

        for(int i = 0; i < 100; ++i)
        {
            double value = 6.2831852;
            double length = ( i *value / 100);
            double xOnCircle = r * Math.cos(length);
            double yOnCircle = r * Math.sin(length);

            {
                float[] v1Temp = { vec2[0], vec2[1], vec2[2]};
                float[] v2Temp =(new VectorUtils()).scale( v1Temp, (float) (xOnCircle));

                float[] v3Temp = { nrm2[0], nrm2[1], nrm2[2]};
                float[] v4Temp =(new VectorUtils()).scale( v3Temp, (float) (yOnCircle));

                float[] v5Temp =(new VectorUtils()).add( v2Temp, v4Temp);

                float[] v6Temp =(new VectorUtils()).add( v5Temp, v2);
                vert.add(v6Temp[0]);
                vert.add(v6Temp[1]);
                vert.add(v6Temp[2]);
            }
        }


        // Closes the second circle the same way: it runs from vertex 103, its copied first point
        // lands at vertex 203, off ends as [0, 2, 103, 204], and the buffer holds 612 floats.
        if((vert.size() / 3) > start + 2)
        {
            vert.add(vert.get(start * 3));
            vert.add(vert.get(start * 3 + 1));
            vert.add(vert.get(start * 3 + 2));
        }
        off.add(vert.size() / 3);


        float[] vertArray = new float[vert.size()];
        int[] offArray = new int[off.size()];

        // Both arrays are sized from the lists first, because the helpers only write by index and
        // never allocate.
        arraylistToArrayFloat(vert, vertArray);
        arraylistToArrayInt(off, offArray);


        Polyline pl = new Polyline();

        pl.buffer = FloatBuffer.wrap(vertArray);
        pl.offsets = IntBuffer.wrap(offArray);

        return pl;
    }


    public static void arraylistToArrayFloat(ArrayList<Float>list, float[] temp )
    {
        // temp must be at least list.size() long, and unboxing throws on a null element.
        for(int index = 0 ; index < list.size() ; index++ )
            temp[index] = list.get(index);
    }

    public static void arraylistToArrayInt(ArrayList<Integer>list, int[] temp )
    {
        for(int index = 0 ; index < list.size() ; index++ )
            temp[index] = list.get(index);
    }

    public static void arraylistToArraysFloat(ArrayList<float[]>list, float[] temp )
    {
        // Flattens the first three values of each element into temp, which must hold 3 ×
        // list.size() floats; two points give x0, y0, z0, x1, y1, z1.
        int index_n = 0 ;
        for(int index = 0 ; index < list.size() ; index++ )
        {
            float[] temp_list =  list.get(index);
            for( int temp_index = 0 ; temp_index < 3 ; temp_index++)
                temp[index_n++] = temp_list[temp_index];
        }

    }




    public static double getDataInMeasuredUnitDouble(double data, double m_scaleFactor)
    {
        // A plain multiply: 2.0 with a factor of 25.4 gives 50.8.
        data = data * m_scaleFactor;
        return data;
    }


    public float[]  numberToColor(int color)
    {
            float[] rgb = new float[3];
            // Bits 16–23 go to rgb[2] and bits 0–7 to rgb[0], each divided by 255; 0x0000FF gives
            // {1, 0, 0}.
            rgb[2] = ((color >> 16) & 0xFF) / (float) 255;
            rgb[1] = ((color >> 8) & 0xFF) / (float) 255;
            rgb[0] = (color & 0xFF) / (float) 255;
            return rgb;
    }
}
