/*
 * Holds analysis results as nested serializable beans. An AnalyzeData has one Feature, whose list
 * of Analyse entries each carry a node name, BOM, attribute and dimension maps, and a HOLETABLE.
 * The HOLETABLE holds HoleQuantity groups, each with a name, a quantity and a list of per-hole
 * maps. Every field is reached through plain getters and setters with no checks, so any of them
 * can be null until set.
 */
package com.melrilix.glovius.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AnalyzeData implements Serializable {

    private Feature feature;

    public com.melrilix.glovius.lib.AnalyzeData.Feature getFeature() {
        return feature;
    }

    public void setFeature(com.melrilix.glovius.lib.AnalyzeData.Feature feature) {
        this.feature = feature;
    }

    /**
     * These inner classes are non-static, so each instance holds a reference to an enclosing
     * AnalyzeData, and serializing one also serializes that outer object.
     */
    public class HoleQuantity implements Serializable {
        private String Name;
        /**
         * The quantity is kept as text, not as a number.
         */
        private String Quantity;
        /**
         * Each hole is a LinkedHashMap, so its entries keep the order they were put in.
         */
        private ArrayList<LinkedHashMap<String, String>> Holes;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getQuantity() {
            return Quantity;
        }

        public void setQuantity(String quantity) {
            Quantity = quantity;
        }

        public ArrayList<LinkedHashMap<String, String>> getHoles() {
            return Holes;
        }

        public void setHoles(ArrayList<LinkedHashMap<String, String>> holes) {
            Holes = holes;
        }
    }

    public class HOLETABLE implements Serializable {

        private ArrayList<HoleQuantity> HoleQuantity;

        public ArrayList<HoleQuantity> getHoleQuantity() {
            return HoleQuantity;
        }

        public void setHoleQuantity(ArrayList<HoleQuantity> holeQuantity) {
            HoleQuantity = holeQuantity;
        }
    }

    public class Analyse implements Serializable {

        private String NODENAME;
        private LinkedHashMap<String, String> BOM;
        private LinkedHashMap<String, String> ATTRIBUTES;
        private LinkedHashMap<String, String> DIMENSIONS;
        private HOLETABLE HOLETABLE;

        public String getNODENAME() {
            return NODENAME;
        }

        public void setNODENAME(String nODENAME) {
            this.NODENAME = nODENAME;
        }

        /**
         * Declared to return HashMap, but the value is the LinkedHashMap passed to the setter, so
         * iteration still follows insertion order.
         */
        public HashMap<String, String> getBOM() {
            return BOM;
        }

        public void setBOM(LinkedHashMap<String, String> bOM) {
            BOM = bOM;
        }

        public HashMap<String, String> getATTRIBUTES() {
            return ATTRIBUTES;
        }

        public void setATTRIBUTES(LinkedHashMap<String, String> aTTRIBUTES) {
            ATTRIBUTES = aTTRIBUTES;
        }

        public HashMap<String, String> getDIMENSIONS() {
            return DIMENSIONS;
        }

        public void setDIMENSIONS(LinkedHashMap<String, String> dIMENSIONS) {
            DIMENSIONS = dIMENSIONS;
        }

        public HOLETABLE getHOLETABLE() {
            return HOLETABLE;
        }

        public void setHOLETABLE(HOLETABLE holetable) {
            HOLETABLE = holetable;
        }
    }

    public class Feature implements Serializable {

        /**
         * Package-private, unlike the other fields, so code in the same package can read the list
         * directly.
         */
        ArrayList<com.melrilix.glovius.lib.AnalyzeData.Analyse> Analyse;

        public ArrayList<com.melrilix.glovius.lib.AnalyzeData.Analyse> getAnalyse() {
            return Analyse;
        }

        public void setAnalyse(ArrayList<com.melrilix.glovius.lib.AnalyzeData.Analyse> analyse) {
            Analyse = analyse;
        }
    }


}
