/*
 * Parses the comment and analyze JSON shapes with JsonToObject, checks the typed fields, and where
 * shown writes the object back and parses it again to prove the values survive.
 */
package com.melrilix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.CommentData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class JsonToObjectTest {

    /** A comment with its camera and model state, read from the service and written back, reopens the viewer with the same values. */
    @Test
    public void commentReadBackKeepsCameraAndModelState() throws Exception {
        CommentData received = JsonToObject.jsonToObj("{\"author\":{\"name\":\"Ann\"},\"commentcontent\":{\"commentType\":\"image\",\"id\":\"c1\","
                + "\"viewport\":{\"eye\":[1.5,-2,3],\"target\":[0,0,0],\"up\":[0,1,0],\"zoom\":0.75},"
                + "\"objects\":{\"nodecolor\":{\"7\":-16711936,\"3\":255},\"nodetransform\":{\"2\":[1,0,0,4]},\"hidden\":[4,5]}}}");

        // The checks below run on this re-read copy, so they cover both writing and reading.
        CommentData read = JsonToObject.jsonToObj(JsonToObject.objToJson(received));

        CommentData.Viewport v = read.getCommentcontent().getViewport();
        assertArrayEquals(new float[]{1.5f, -2f, 3f}, v.getEye(), 0f);
        assertArrayEquals(new float[]{0f, 1f, 0f}, v.getUp(), 0f);
        assertEquals(0.75f, v.getZoom(), 0f);
        assertEquals("image", read.getCommentcontent().getCommentType());
        assertEquals("Ann", read.getAuthor().getName());
        CommentData.Objects o = read.getCommentcontent().getObjects();
        // Keys keep their order in the JSON text, 7 before 3, rather than numeric order.
        assertEquals(Arrays.asList("7", "3"), new ArrayList<>(o.getNodecolor().keySet()));
        // −16711936 is the signed form of 0xFF00FF00 (4278255360 − 2³²).
        assertEquals(Integer.valueOf(0xFF00FF00), o.getNodecolor().get("7"));
        assertArrayEquals(new float[]{1, 0, 0, 4}, o.getNodetransform().get("2"), 0f);
        assertArrayEquals(new int[]{4, 5}, o.getHidden());
        // Fields absent from the JSON read back as null, not empty.
        assertNull(o.getTransparent());
        assertNull(read.getThumbnail());
    }

    /** An "auto" comment from the service offers its download action. */
    @Test
    public void autoCommentCarriesItsAction() throws Exception {
        CommentData read = JsonToObject.jsonToObj("{\"commentcontent\":{\"commentType\":\"auto\",\"content\":\"Converted\"},"
                + "\"action\":{\"type\":\"download\",\"value\":\"abc\"},\"thumbnail\":null}");
        assertEquals("download", read.getAction().getType());
        assertEquals("abc", read.getAction().getValue());
        assertNull(read.getThumbnail());
    }

    /** The model's analyze file (as AnalyzeDataParser hands it over) is read in key order, and a density edit survives the write-back. */
    @Test
    public void analyzeFileReadAndWrittenBack() {
        String json = "{\"feature\":{\"Analyse\":[{\"NODENAME\":\"Pump\",\"BOM\":{\"Part\":\"1\"},"
                + "\"ATTRIBUTES\":{\"Volume\":\"1000 mm3\",\"Area\":12.5},\"DIMENSIONS\":{\"Billet Volume\":\"2000\"},"
                + "\"HOLETABLE\":{\"HoleQuantity\":[{\"Name\":\"H1\",\"Quantity\":\"2\",\"Holes\":["
                + "{\"Position\":\"1,2,3\",\"Diameter\":\"4\"},{\"Position\":\"5,6,7\",\"Diameter\":\"4\"}]}]}}]}}";
        AnalyzeData data = JsonToObject.jsonToObjAnalyze(json);

        AnalyzeData.Analyse analyse = data.getFeature().getAnalyse().get(0);
        assertEquals("Pump", analyse.getNODENAME());
        // Attribute keys keep their order in the text.
        assertEquals(Arrays.asList("Volume", "Area"), new ArrayList<>(analyse.getATTRIBUTES().keySet()));
        // The number 12.5 is read into the string "12.5".
        assertEquals("12.5", analyse.getATTRIBUTES().get("Area"));
        assertEquals("5,6,7", analyse.getHOLETABLE().getHoleQuantity().get(0).getHoles().get(1).get("Position"));

        // An added key must survive writing and reading again.
        analyse.getATTRIBUTES().put("Density", "7");
        AnalyzeData again = JsonToObject.jsonToObjAnalyze(JsonToObject.objToJsonAnalyze(data));
        assertEquals("7", again.getFeature().getAnalyse().get(0).getATTRIBUTES().get("Density"));
        assertEquals("H1", again.getFeature().getAnalyse().get(0).getHOLETABLE().getHoleQuantity().get(0).getName());
    }

    /** A file list entry without analysis ("null" or empty) has no analyze data. */
    @Test
    public void listEntryWithoutAnalysisHasNone() {
        // Both "null" and an empty string give null; only an object yields data.
        assertNull(JsonToObject.jsonToObjAnalyzeData("null"));
        assertNull(JsonToObject.jsonToObjAnalyzeData(""));
        assertEquals("Gear", JsonToObject.jsonToObjAnalyzeData("{\"NODENAME\":\"Gear\"}").getNODENAME());
    }
}
