/*
 * Keeps app-level values in Preferences, keyed by item name: storeFile writes a path,
 * isDefaultFilePresent tests for one, and deleteFilesData removes a fixed set of keys.
 */
package com.melrilix.glovius.lib;

import android.text.TextUtils;

import com.melrilix.utils.Preferences;

/**
 * use to save and get and delete any value in Glovius app level
 */
public class GloviusAppSetting {

    /**
     * save the file path under the given item name in preferences
     */
    public void storeFile(String fileItemName, String path) {
        // A new Preferences object is made on every call; no instance is kept between methods.
        Preferences preferences=new Preferences();
        preferences.set(fileItemName,path);
    }

    public boolean isDefaultFilePresent(String itemName){
        Preferences preferences=new Preferences();
        // A null or empty stored value counts as absent, since TextUtils.isEmpty treats null as
        // empty.
        return !TextUtils.isEmpty(preferences.get(itemName));
    }
    /**
     * Removes thirteen pairs of keys, each a sample file name followed by its SampleN_Preview
     * entry, with N running from 1 to 13; any other stored keys are left as they are.
     */
    public void deleteFilesData(){
        Preferences preferences=new Preferences();
        preferences.delete("4-Axis Part.sldprt");
        preferences.delete("Sample1_Preview");
        preferences.delete("Balasso.sldasm");
        preferences.delete("Sample2_Preview");
        preferences.delete("conrod.jt");
        preferences.delete("Sample3_Preview");
        preferences.delete("Brake Assembly.stp");
        preferences.delete("Sample4_Preview");
        preferences.delete("_Aquo Bottle.CATProduct");
        preferences.delete("Sample5_Preview");
        preferences.delete("HoleDemo.CATPart");
        preferences.delete("Sample6_Preview");
        preferences.delete("step1.step");
        preferences.delete("Sample7_Preview");
        preferences.delete("FreerideMTB.STEP");
        preferences.delete("Sample8_Preview");
        preferences.delete("GM350V8 TURBO.x_t");
        preferences.delete("Sample9_Preview");
        preferences.delete("rear wheel_modular.STEP");
        preferences.delete("Sample10_Preview");
        preferences.delete("Engine.STEP");
        preferences.delete("Sample11_Preview");
        preferences.delete("excavator.skp");
        preferences.delete("Sample12_Preview");
        preferences.delete("TableLamp.SLDPRT");
        preferences.delete("Sample13_Preview");
    }


}
