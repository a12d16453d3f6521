/*
 * Maps unit codes, passed as strings "0" to "13", to display suffixes and unit names, and converts
 * lengths between metres and those units. Codes 0 to 10 run m, nm, mc, mm, cm, dm, km, in, ft,
 * yards and miles, and codes 11 to 13 fall back to metre in the string lookups. getUnits turns a
 * code into a name that convertCurrentUnitToMeter accepts, and getCodeOfUnits goes from a
 * localized label back to a code. convertToMeter and the two convertToUnits methods work in
 * opposite directions over the same codes. An unknown code gives 0 from convertToMeter but the
 * unchanged value from convertToUnits. The class also formats byte counts and rounds floats for
 * display.
 */
package com.melrilix.utils;

import com.geometric.glovius.R;

import java.math.BigDecimal;

public class UnitConversion {

    /**
     * Returns the suffix for a length code, with a leading space so it can follow a number: "3"
     * gives " mm" and "8" gives " ft". Codes 11 to 13 and any unrecognised code give " m". A null
     * code throws because equalsIgnoreCase is called on it.
     */
    public static String getUnitString(String units) {

        if (units.equalsIgnoreCase("0")) {
            return " m";
        } else if (units.equalsIgnoreCase("1")) {
            return " nm";
        } else if (units.equalsIgnoreCase("2")) {
            return " mc";
        } else if (units.equalsIgnoreCase("3")) {
            return " mm";
        } else if (units.equalsIgnoreCase("4")) {
            return " cm";
        } else if (units.equalsIgnoreCase("5")) {
            return " dm";
        } else if (units.equalsIgnoreCase("6")) {
            return " km";
        } else if (units.equalsIgnoreCase("7")) {
            return " in";
        } else if (units.equalsIgnoreCase("8")) {
            return " ft";
        } else if (units.equalsIgnoreCase("9")) {
            return " yards";
        } else if (units.equalsIgnoreCase("10")) {
            return " miles";
        } else if (units.equalsIgnoreCase("11")) {
            return " m";
        } else if (units.equalsIgnoreCase("12")) {
            return " m";
        } else if (units.equalsIgnoreCase("13")) {
            return " m";
        } else {
            return " m";
        }

    }

    /**
     * Converts a length, given by unit name or abbreviation with case ignored, to metres, and
     * accepts every name getUnits returns. For example, ("Feet", 10) gives 10 × 0.3048 = 3.048. An
     * unrecognised name returns 0 rather than the input.
     */
    public  float convertCurrentUnitToMeter(String units, float value) {

        if (units.equalsIgnoreCase("Metre") || units.equalsIgnoreCase("m")) {
            return value;
        } else if (units.equalsIgnoreCase("nm") || units.equalsIgnoreCase("nanometre")) {
            return value / 1000000000f;
        } else if (units.equalsIgnoreCase("mc") || units.equalsIgnoreCase("micrometer")) {
            return value / 1000000f;
        } else if (units.equalsIgnoreCase("Millimetre") || units.equalsIgnoreCase("mm")) {
            return value / 1000f;
        } else if (units.equalsIgnoreCase("Centimetre") || units.equalsIgnoreCase("cm")) {
            return value / 100f;
        } else if (units.equalsIgnoreCase("dm") || units.equalsIgnoreCase("decimetre")) {
            return value / 10f;
        } else if (units.equalsIgnoreCase("km") || units.equalsIgnoreCase("kilometre")) {
            // Units larger than a metre multiply instead of divide: ("km", 2.5) gives 2500.
            return value * 1000;
        } else if (units.equalsIgnoreCase("Inches") || units.equalsIgnoreCase("in")) {
            return value * 0.0254f;
        } else if (units.equalsIgnoreCase("Feet") || units.equalsIgnoreCase("ft")) {
            return value * 0.3048f;
        } else if (units.equalsIgnoreCase("yards") || units.equalsIgnoreCase("yd")) {
            return value * 0.9144f;
        } else if (units.equalsIgnoreCase("miles") || units.equalsIgnoreCase("mi")) {
            return value * 1609.34f;
        } else {
            return 0;
        }
    }

    /**
     * Maps a code to the name form that convertCurrentUnitToMeter matches, mixing full names such
     * as "Metre" and "Inches" with abbreviations such as "nm", "mc" and "km". Codes 11 to 13 and
     * unknown codes become "Metre", so converting them leaves the value unchanged.
     */
    public static String getUnits(String units) {

        if (units.equalsIgnoreCase("0")) {
            return "Metre";
        } else if (units.equalsIgnoreCase("1")) {
            return "nm";
        } else if (units.equalsIgnoreCase("2")) {
            return "mc";
        } else if (units.equalsIgnoreCase("3")) {
            return "Millimetre";
        } else if (units.equalsIgnoreCase("4")) {
            return "Centimetre";
        } else if (units.equalsIgnoreCase("5")) {
            return "dm";
        } else if (units.equalsIgnoreCase("6")) {
            return "km";
        } else if (units.equalsIgnoreCase("7")) {
            return "Inches";
        } else if (units.equalsIgnoreCase("8")) {
            return "Feet";
        } else if (units.equalsIgnoreCase("9")) {
            return "yards";
        } else if (units.equalsIgnoreCase("10")) {
            return "miles";
        } else if (units.equalsIgnoreCase("11")) {
            return "Metre";
        } else if (units.equalsIgnoreCase("12")) {
            return "Metre";
        } else if (units.equalsIgnoreCase("13")) {
            return "Metre";
        } else {
            return "Metre";
        }

    }

    /**
     * Turns a localized unit label back into a code. Only the metre, millimetre, centimetre, inch
     * and feet labels match, and anything else returns "0". Each comparison reads a string
     * resource through the activity held by ViewerClientHolder, so a client must be set before
     * this runs.
     */
    public static String getCodeOfUnits(String units) {

        if (units.equalsIgnoreCase(ViewerClientHolder.getClient().getActivity().getString(R.string.metre))) {
            return "0";
        } else if (units.equalsIgnoreCase(ViewerClientHolder.getClient().getActivity().getString(R.string.millimetre))) {
            return "3";
        } else if (units.equalsIgnoreCase(ViewerClientHolder.getClient().getActivity().getString(R.string.centimetre))) {
            return "4";
        } else if (units.equalsIgnoreCase(ViewerClientHolder.getClient().getActivity().getString(R.string.inch))) {
            return "7";
        } else if (units.equalsIgnoreCase(ViewerClientHolder.getClient().getActivity().getString(R.string.feet))) {
            return "8";
        } else {
            return "0";
        }

    }

    /**
     * Builds an area (squared) or volume (cubed) suffix for a code, choosing by measureWhat with
     * case ignored. For example, ("4", "Area") gives " cm" with a superscript 2. Codes 11 to 13
     * map to metres.
     */
    public String getMeasuringUnit(String units, String measureWhat) {

        if (measureWhat.equalsIgnoreCase("Area")) {

            if (units.equalsIgnoreCase("0")) {
                return " m\u00B2";
            } else if (units.equalsIgnoreCase("1")) {
                return " nm\u00B2";
            } else if (units.equalsIgnoreCase("2")) {
                return " mc\u00B2";
            } else if (units.equalsIgnoreCase("3")) {
                return " mm\u00B2";
            } else if (units.equalsIgnoreCase("4")) {
                return " cm\u00B2";
            } else if (units.equalsIgnoreCase("5")) {
                return " dm\u00B2";
            } else if (units.equalsIgnoreCase("6")) {
                return " km\u00B2";
            } else if (units.equalsIgnoreCase("7")) {
                return " in\u00B2";
            } else if (units.equalsIgnoreCase("8")) {
                // Feet is spelled out here, while getUnitString gives " ft" for the same code.
                return " feet\u00B2";
            } else if (units.equalsIgnoreCase("9")) {
                return " yards\u00B2";
            } else if (units.equalsIgnoreCase("10")) {
                return " miles\u00B2";
            } else if (units.equalsIgnoreCase("11")) {
                return " m\u00B2";
            } else if (units.equalsIgnoreCase("12")) {
                return " m\u00B2";
            } else if (units.equalsIgnoreCase("13")) {
                return " m\u00B2";
            }
        } else if (measureWhat.equalsIgnoreCase("Volume")) {

            if (units.equalsIgnoreCase("0")) {
                return " m\u00B3";
            } else if (units.equalsIgnoreCase("1")) {
                return " nm\u00B3";
            } else if (units.equalsIgnoreCase("2")) {
                return " mc\u00B3";
            } else if (units.equalsIgnoreCase("3")) {
                return " mm\u00B3";
            } else if (units.equalsIgnoreCase("4")) {
                return " cm\u00B3";
            } else if (units.equalsIgnoreCase("5")) {
                return " dm\u00B3";
            } else if (units.equalsIgnoreCase("6")) {
                return " km\u00B3";
            } else if (units.equalsIgnoreCase("7")) {
                return " in\u00B3";
            } else if (units.equalsIgnoreCase("8")) {
                return " feet\u00B3";
            } else if (units.equalsIgnoreCase("9")) {
                return " yards\u00B3";
            } else if (units.equalsIgnoreCase("10")) {
                return " miles\u00B3";
            } else if (units.equalsIgnoreCase("11")) {
                return " m\u00B3";
            } else if (units.equalsIgnoreCase("12")) {
                return " m\u00B3";
            } else if (units.equalsIgnoreCase("13")) {
                return " m\u00B3";
            }

        }

		// Reached when measureWhat is neither Area nor Volume, or when the code is outside 0 to
		// 13, so the caller gets no suffix.
		return "";

	}

	/**
	 * Converts metre values to the unit for a code, element by element. For example, code "3"
	 * turns {1.5, 2, 0.25} into {1500, 2000, 250}. Converting codes fill a new three-slot array,
	 * so an input longer than three throws and a shorter one leaves trailing nulls.
	 */
	public Float[] convertToUnits(String units, Float[] value) {

		if (units.equalsIgnoreCase("0")) {
			return value;
		} else if (units.equalsIgnoreCase("1")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 1000000000f;
			}
			return result;
		} else if (units.equalsIgnoreCase("2")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 1000000f;
			}
			return result;
		} else if (units.equalsIgnoreCase("3")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 1000f;
			}
			return result;
		} else if (units.equalsIgnoreCase("4")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 100f;
			}
			return result;
		} else if (units.equalsIgnoreCase("5")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 10f;
			}
			return result;
		} else if (units.equalsIgnoreCase("6")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] / 1000f;
			}
			return result;
		} else if (units.equalsIgnoreCase("7")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				// 1 m × 39.37 ≈ 39.37 in, roughly the inverse of the 0.0254 that convertToMeter
				// uses for code 7.
				result[i] = value[i] * 39.37f;
			}
			return result;
		} else if (units.equalsIgnoreCase("8")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 3.28084f;
			}
			return result;
		} else if (units.equalsIgnoreCase("9")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 1.093f;
			}
			return result;
		} else if (units.equalsIgnoreCase("10")) {
			Float[] result = new Float[3];
			for (int i = 0; i < value.length; i++) {
				result[i] = value[i] * 0.000621371f;
			}
			return result;
		} else if (units.equalsIgnoreCase("11")) {
			// Codes 0, 11 and -1, and any unknown code, return the input array itself rather than
			// a copy.
			return value;
		} else if (units.equalsIgnoreCase("-1")) {
			return value;
		} else {
			return value;
		}

	}

	/**
	 * Converts a value in the unit for a code back to metres, the reverse of convertToUnits. For
	 * example, ("3", 2500) gives 2500 / 1000 = 2.5. Code 11 scales by 0.0000254, and "-1" or any
	 * unknown code yields 0.
	 */
	public float convertToMeter(String units, float value) {

		if (units.equalsIgnoreCase("0")) {
			return value;
		} else if (units.equalsIgnoreCase("1")) {
			return value / 1000000000f;
		} else if (units.equalsIgnoreCase("2")) {
			return value / 1000000f;
		} else if (units.equalsIgnoreCase("3")) {
			return value / 1000f;
		} else if (units.equalsIgnoreCase("4")) {
			return value / 100f;
		} else if (units.equalsIgnoreCase("5")) {
			return value / 10f;
		} else if (units.equalsIgnoreCase("6")) {
			return value * 1000f;
		} else if (units.equalsIgnoreCase("7")) {
			return value * 0.0254f;
		} else if (units.equalsIgnoreCase("8")) {
			return value * 0.3048f;
		} else if (units.equalsIgnoreCase("9")) {
			return value * 0.9144f;
		} else if (units.equalsIgnoreCase("10")) {
			return value * 1609.34f;
		} else if (units.equalsIgnoreCase("11")) {
			return value * 0.0000254f;
		} else if (units.equalsIgnoreCase("-1")) {
			return 0;
		} else {
			return 0;
		}

	}

	/**
	 * Formats a byte count given as a numeric string. Above 1048576 it shows MB and above 1024 it
	 * shows Kb, both rounded to two decimals; otherwise it shows the raw float. For example,
	 * "1536" gives "1.5 Kb", exactly "1048576" gives "1024.0 Kb" because the test is strict, and
	 * "512" gives "512.0 Bytes". A non-numeric string makes parseFloat throw.
	 */
	public static String convertToKB(String s) {
		String temp = "";
		float size = Float.parseFloat(s);
		float megaBytes = 1048576;

		if (size > megaBytes) {
			float converted = (size / megaBytes);
			temp = round(converted, 2) + " MB";
		} else if (size > 1024) {
			size = size / 1024;
			temp = round(size, 2) + " Kb";
		} else {
			temp = size + " Bytes";
		}
		return temp;
	}

	/**
	 * Rounds half up to the given number of decimals. Passing Float.toString's short text to
	 * BigDecimal, instead of the float's exact binary value, makes 1.005f round to 1.01 rather
	 * than down to 1.0.
	 */
	public static float round(float d, int decimal) {
		BigDecimal place = new BigDecimal(Float.toString(d));
		place = place.setScale(decimal, BigDecimal.ROUND_HALF_UP);
		return place.floatValue();
	}

	/**
	 * Converts a single double value from metres, using the same code table as the array version.
	 * Code 11 multiplies by 39370.078125, about 1 / 0.0000254, which undoes convertToMeter's
	 * factor for that code. Code "-1" and unknown codes return the value unchanged.
	 */
	public static double convertToUnits(String units, double value) {

		if (units.equalsIgnoreCase("0")) {
			return value;
		} else if (units.equalsIgnoreCase("1")) {
			return value * 1000000000;
		} else if (units.equalsIgnoreCase("2")) {
			return value * 1000000;
		} else if (units.equalsIgnoreCase("3")) {
			return value * 1000;
		} else if (units.equalsIgnoreCase("4")) {
			return value * 100;
		} else if (units.equalsIgnoreCase("5")) {
			return value * 10;
		} else if (units.equalsIgnoreCase("6")) {
			return value / 1000;
		} else if (units.equalsIgnoreCase("7")) {
			return value * 39.37009811401367;
		} else if (units.equalsIgnoreCase("8")) {
			return value * 3.2808399200439453;
		} else if (units.equalsIgnoreCase("9")) {
			return value * 1.0936100482940674;
		} else if (units.equalsIgnoreCase("10")) {
			return value * 0.0006213709712028503;
		} else if (units.equalsIgnoreCase("11")) {
			return value * 39370.078125;
		} else if (units.equalsIgnoreCase("-1")) {
			return value;
		} else {
			return value;
		}

	}

	/**
	 * Converts a metre value to a unit chosen by full name with case ignored: ("Feet", 2) gives
	 * 6.56168. "Meter" and every other name, including the "Metre" spelling from getUnits, return
	 * the value unchanged.
	 */
	public float getDistance(String units, float value) {

		// Used only by the four scaling branches; the Meter branch and the fallback return early.
		float temp = 0;

		if (units.equalsIgnoreCase("Meter")) {
			return value;
		} else if (units.equalsIgnoreCase("Feet")) {
			temp = value * 3.28084f;
		} else if (units.equalsIgnoreCase("Inches")) {
			temp = value * 39.3701f;
		} else if (units.equalsIgnoreCase("Millimeter")) {
			temp = value * 1000;
		} else if (units.equalsIgnoreCase("Centimeter")) {
			temp = value * 100;
		} else {
			return value;
		}
		return temp;
	}

}
