/*
 * Makes one Polyline per box, in order. A box whose radius is below a tenth of the first box's
 * radius gets an empty Polyline, so list indices still match box indices. An empty input gives an
 * empty list.
 */
package com.melrilix.parser;

import com.melrilix.data.Polyline;
import com.melrilix.math.BoxUtils;

import java.util.ArrayList;

public class BoxToPolylineComputer
{
	public ArrayList<Polyline> compute(ArrayList<float[]> boxes)
	{
		ArrayList<Polyline> polylines = new ArrayList<Polyline>(boxes.size());
		for ( int i = 0; i < boxes.size(); i++ ) {
			Polyline polyline = new Polyline();
			if (new BoxUtils().radius(boxes.get(i)) >= 0.1 * new BoxUtils().radius(boxes.get(0))) {
				new BoxToPolyline().convert(boxes.get(i), polyline);
			}
			polylines.add(i, polyline);
		}
		return polylines;
	}
}
