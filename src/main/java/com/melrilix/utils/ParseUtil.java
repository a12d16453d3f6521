/*
 * Turns loosely typed values into StringPairInfo rows and pulls numbers out of free text.
 * parseData appends to the caller's list and returns that same list. The two number parsers return
 * 0 on any failure, such as null text or an out-of-range number, instead of throwing.
 */
package com.melrilix.utils;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.StringPairInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtil
{

    /**
     * Parse any kind of Data to string list
     * @param obj
     * @param dataTobeParsed
     * @return
     */
    public static ArrayList<Object> parseData(Object obj, ArrayList<Object> dataTobeParsed)
    {
        // Any type other than String, HashMap or HOLETABLE adds nothing; a String becomes a pair
        // with an empty second value.
        if (obj instanceof String)
        {
            StringPairInfo stringPairInfo = new StringPairInfo((String) obj, "", false);
            dataTobeParsed.add(stringPairInfo);
        }
        else if (obj instanceof HashMap)
        {
            HashMap<String, String> map = (HashMap<String, String>) obj;
            // Both lists come from the same unmodified map, so index i in keys and values belongs
            // to one entry; entries with an empty value are skipped.
            ArrayList<String> keys = new ArrayList<String>(map.keySet());
            ArrayList<String> values = new ArrayList<String>(map.values());

            for (int i = 0; i < keys.size(); i++)
            {
                if( ! values.get(i).isEmpty() )
                {
                    StringPairInfo stringPairInfo = new StringPairInfo(keys.get(i), values.get(i), false);
                    dataTobeParsed.add(stringPairInfo);
                }
            }
        }else if( obj instanceof  AnalyzeData.HOLETABLE)
        {
            AnalyzeData.HOLETABLE holeTable = (AnalyzeData.HOLETABLE) obj;
            for( int index = 0 ; index < holeTable.getHoleQuantity().size() ; index++ )
            {
                AnalyzeData.HoleQuantity holeQuantity = holeTable.getHoleQuantity().get(index);
                // Hole rows pass true as the third argument, and their value reads like "4 Qty".
                StringPairInfo stringPairInfo = new StringPairInfo(holeQuantity.getName(), holeQuantity.getQuantity()+" Qty",  true);
                dataTobeParsed.add(stringPairInfo);
            }

        }

        return dataTobeParsed;
    }

    public static float parseFloatValueFromString(String value)
    {
        try
        {
            // Keeps the last match that has a decimal point: "1.5 and 2.25" gives 2.25, while "12
            // mm" has no match and yields 0.0.
            Pattern pattern     = Pattern.compile("([0-9]+[.][0-9]+)");
            Matcher matcher     = pattern.matcher(value);
            String temp_measure = "0.0" ;

            while (matcher.find())
               temp_measure =  matcher.group();

            return Float.parseFloat(temp_measure);
        }
        catch (Exception e)
        {
            return  0;
        }
    }


    public static int parseIntegerValueFromString(String value)
    {
        try
        {
            // The last digit run wins, so "3.75" gives 75. With no digits, the "0.0" fallback
            // makes parseInt throw, and the catch returns 0.
            Pattern pattern     = Pattern.compile("\\d+");
            Matcher matcher     = pattern.matcher(value);
            String temp_measure = "0.0" ;

            while (matcher.find())
                temp_measure =  matcher.group();

            return Integer.parseInt(temp_measure);
        }
        catch (Exception e)
        {
            return  0;
        }
    }

}
