package com.melrilix.utils;

import com.melrilix.data.Polyline;
import com.melrilix.math.VectorUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the values of a hole-table row of the analyze data and builds the hole's outline: its
 * axis and a circle at each end. Values are numbers with optional units, e.g. "12.5 mm"; a
 * position or direction holds three of them, e.g. "10, -5, 0".
 */
public class HoleUtils {

    private static final Pattern NUMBER = Pattern.compile("-?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");

    public float[] getPosition(String value) {
        return getTriple(value);
    }

    public float[] getDirection(String value) {
        return getTriple(value);
    }

    public float getDiameter(String value) {
        ArrayList<Float> numbers = getNumbers(value);
        return numbers.isEmpty() ? 0 : numbers.get(0);
    }

    public float getDepth(String value) {
        return getDiameter(value);
    }

    /**
     * The axis runs from pos along dir for depth. Returns null when the position or direction is
     * missing or the direction has no length.
     */
    public Polyline getHolePolyLine(float[] pos, float dia, float depth, float[] dir) {
        if (pos == null || dir == null || new VectorUtils().mag(dir) == 0)
            return null;
        float[] unitDir = new VectorUtils().normalize(dir);
        float[] end = new VectorUtils().move(pos, unitDir, depth);
        return MathUtils.GetHolePl(pos, end, unitDir, dia / 2);
    }

    private float[] getTriple(String value) {
        ArrayList<Float> numbers = getNumbers(value);
        if (numbers.size() < 3)
            return null;
        return new float[]{numbers.get(0), numbers.get(1), numbers.get(2)};
    }

    private ArrayList<Float> getNumbers(String value) {
        ArrayList<Float> numbers = new ArrayList<Float>();
        if (value == null)
            return numbers;
        Matcher matcher = NUMBER.matcher(value);
        while (matcher.find())
            numbers.add(Float.parseFloat(matcher.group()));
        return numbers;
    }
}
