/*
 * Copies bundled sample models and their preview images into app storage once, using persisted
 * flags to remember which items already succeeded. For each of twelve samples, the method checks
 * the model's flag and loads the model from two raw resources under its display name. It stores
 * the flag as "true" only when the loader reports success. It then does the same for that sample's
 * preview, which is loaded against the same display name. Flags are never cleared here, so a later
 * run skips finished items and retries only the failed ones.
 */
package com.melrilix.glovius;

import com.melrilix.glovius.lib.DefaultFileLoader;
import com.melrilix.glovius.lib.GloviusAppSetting;

/**
 * Holds no state; each call to handleDefaultFiles creates its own loader and settings objects.
 */
public class SampleFileCopier {

    /**
     * Loads and records every sample in a fixed sequence and returns nothing, so callers learn of
     * failures only through flags left unset; the shown caller runs it from a background task's
     * doInBackground.
     */
    public void handleDefaultFiles() {
        DefaultFileLoader defaultFileLoader = new DefaultFileLoader();
        GloviusAppSetting gloviusAppSetting = new GloviusAppSetting();
        // Reused for every step, it only carries the result of the most recent load into the check
        // that follows, so one failure does not affect any other item.
        boolean isFilePresent = false;

        // Worked case: on a first run no flag exists, so this check and the other twenty-three all
        // pass and every load is attempted; on a later run where this model loaded but its preview
        // failed, only the preview block below runs.
        if (!gloviusAppSetting.isDefaultFilePresent("4-Axis Part.sldprt")) {
            // Passes the model resource, its companion analyze resource, and the display name that
            // the preview call below reuses to tie the preview to this model.
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample14_axis_part_sldprt, R.raw.analyzesample14_axis_part_sldprt, "4-Axis Part.sldprt");
            // The flag is written only after a successful load, so a false result leaves the key
            // unset and the load is retried on the next call.
            if (isFilePresent) {
                gloviusAppSetting.storeFile("4-Axis Part.sldprt", "true");
            }
        }
        // Preview flags use keys separate from the model flags, so a preview is tried even when
        // its model failed in this same run, and vice versa.
        if (!gloviusAppSetting.isDefaultFilePresent("Sample1_Preview")) {
            // The second argument is the display name the model above was loaded under, which
            // links this preview to that model.
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample1_preview, "4-Axis Part.sldprt");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample1_Preview", "true");
            }
        }
        // Each remaining pair follows the same pattern: check and load the model, then check and
        // load its preview under the same display name.
        if (!gloviusAppSetting.isDefaultFilePresent("Balasso.sldasm")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample2balasso_sldasm, R.raw.analyzesample2balasso_sldasm, "Balasso.sldasm");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Balasso.sldasm", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample2_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample2_preview, "Balasso.sldasm");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample2_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("conrod.jt")) {
            // The display name is also the settings key for this model's flag, so changing one
            // copy of the string without the others makes the check, the store and the preview
            // link disagree.
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample3conrod_jt, R.raw.analyzesample3conrod_jt, "conrod.jt");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("conrod.jt", "true");
            }
        }
        // Preview keys are fixed text independent of the model name, so renaming a model string
        // does not reset its preview's flag.
        if (!gloviusAppSetting.isDefaultFilePresent("Sample3_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample3_preview, "conrod.jt");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample3_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Brake Assembly.stp")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample4brakeassembly_stp, R.raw.analyzesample4brakeassembly_stp, "Brake Assembly.stp");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Brake Assembly.stp", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample4_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample4_preview, "Brake Assembly.stp");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample4_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("_Aquo Bottle.CATProduct")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample5_aquobottle_catproduct, R.raw.analyzesample5_aquobottle_catproduct, "_Aquo Bottle.CATProduct");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("_Aquo Bottle.CATProduct", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample5_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample5_preview, "_Aquo Bottle.CATProduct");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample5_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("HoleDemo.CATPart")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample6holedemo_catpart, R.raw.analyzesample6holedemo_catpart, "HoleDemo.CATPart");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("HoleDemo.CATPart", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample6_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample6_preview, "HoleDemo.CATPart");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample6_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("step1.step")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample7step1_step, R.raw.analyzesample7step1_step, "step1.step");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("step1.step", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample7_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample7_preview, "step1.step");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample7_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("FreerideMTB.STEP")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample8freeridemtb_step, R.raw.analyzesample8freeridemtb_step, "FreerideMTB.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("FreerideMTB.STEP", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample8_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample8_preview, "FreerideMTB.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample8_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("GM350V8 TURBO.x_t")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample9gm350v8turbo_x_t, R.raw.analyzesample9gm350v8turbo_x_t, "GM350V8 TURBO.x_t");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("GM350V8 TURBO.x_t", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample9_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample9_preview, "GM350V8 TURBO.x_t");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample9_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("rear wheel_modular.STEP")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample10rearwheel_modular_step, R.raw.analyzesample10rearwheel_modular_step, "rear wheel_modular.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("rear wheel_modular.STEP", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample10_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample10_preview, "rear wheel_modular.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample10_Preview", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Engine.STEP")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample11engine_step, R.raw.analyzesample11engine_step, "Engine.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Engine.STEP", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample11_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample11_preview, "Engine.STEP");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample11_Preview", "true");
            }
        }
        // Last pair; after its preview block the method returns, whatever the outcome of each
        // load.
        if (!gloviusAppSetting.isDefaultFilePresent("TableLamp.SLDPRT")) {
            isFilePresent = defaultFileLoader.loadSampleFiles(R.raw.sample13tablelamp_sldprt, R.raw.analyzesample13tablelamp_sldprt, "TableLamp.SLDPRT");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("TableLamp.SLDPRT", "true");
            }
        }
        if (!gloviusAppSetting.isDefaultFilePresent("Sample13_Preview")) {
            isFilePresent = defaultFileLoader.loadSamplePreview(R.raw.sample13_preview, "TableLamp.SLDPRT");
            if (isFilePresent) {
                gloviusAppSetting.storeFile("Sample13_Preview", "true");
            }
        }
    }
}
