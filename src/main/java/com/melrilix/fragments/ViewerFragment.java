/*
 * Hosts the model viewer screen. It builds a GL surface with its renderer and touch listener, puts
 * it under the inflated layout, and wires a bottom navigation bar whose items open analysis,
 * toggle the measurement and section panels, open the product structure, or show the standard
 * views dialog. The section and measurement panels each behave as a group where one button is
 * shown as selected: a click highlights its own button, a reset method restores the normal look of
 * the others, and then the renderer's clip plane or entity type is changed and a redraw is
 * requested. Access to some features depends on ViewerActivity's static flags and the client's
 * credential status. A file counts as a sample when fileId contains "sample" and fileType equals
 * "sample", and sample files send differently named tracking events. The hosting activity can also
 * push feed camera, color and transform data, and it can remove menu items for models that lack a
 * feature.
 */
package com.melrilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melrilix.glovius.AnalyzeActivity;
import com.melrilix.glovius.CaputerGlScene;
import com.melrilix.glovius.GLTouchListener;
import com.melrilix.glovius.Measurement;
import com.melrilix.glovius.ProductStructureActivity;
import com.melrilix.glovius.R;
import com.melrilix.glovius.ViewerActivity;
import com.melrilix.glovius.lib.StandardViewsDialog;
import com.melrilix.inappbilling.InAppActivity;
import com.melrilix.measurement.Entity;
import com.melrilix.opengl.ClipPlane;
import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.parser.WorldTransformComputer;
import com.melrilix.utils.CameraUtils;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.MathUtils;
import com.melrilix.utils.ViewerClientHolder;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Fragment whose views, renderer and surface fields are created in onCreateView. Click handlers
 * and captureCurrentScreen dereference those fields without checks, so they rely on that step
 * having run first.
 */
public class ViewerFragment extends Fragment {

    /**
     * The GL surface for this screen, also handed to ViewerActivity through setGlView so the
     * activity can request renders on it.
     */
    public CustomGLSurfaceView glViewFragment;
    /**
     * The renderer shared by the surface, the touch listener, ViewerActivity and every handler in
     * this fragment; all model, camera, clip plane and measurement state is reached through it.
     */
    OGLRenderer oglRendererFragment;
    GLTouchListener glTouchListenerFragment;
    /**
     * The None, XY, YZ and ZX buttons form a group where one button is shown as selected, kept
     * that way by resetOtherButtons. The flip button is not part of that group.
     */
    Button sectionNone, sectionXY, sectionYZ, sectionZX, flip;
    LinearLayout sectionLayout, measurementLayout;
    /**
     * The points, edges and circles buttons form a group where one button is shown as selected,
     * kept that way by resetMeasurementButtons. The clear button never changes the highlight.
     */
    Button measurePoints, measureEdges,measureCircles, measureClear;
    /**
     * Looked up again on each tap of the measurement item and handed to the new Measurement
     * instance created there.
     */
    ImageView arrow;
    /**
     * Replaced by a new instance on every tap of the measurement item; resetMeasurementData calls
     * resetData on it only when it is non-null.
     */
    Measurement measurement;
    TextView subscribeTo;
    LinearLayout subscribebanner;
    /**
     * Items are disabled by position (2, 3 and 4) in setupButtons and removed by id in updateUI,
     * so reordering the menu resource changes which items the position-based code affects.
     */
    BottomNavigationView viewerBottomNavigationView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Declares that this fragment contributes to the options menu; it is set before the base
        // onCreate runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_viewer, container, false);
        // The GL view is created first so that oglRendererFragment and glViewFragment are set
        // before any listener wired in setupButtons can fire.
        setGLViewFromXML(v);
        setupButtons(v);
        return v;
    }

    private void setupButtons(final View v) {
        // This preference file holds one-time flags (sample_file_analyze, sample_file_measurement,
        // sample_file_section). Each one defaults to true and is set to false the first time its
        // feature is used.
        final SharedPreferences prefs = getActivity().getSharedPreferences("LocalNotificationsPrefFile",Context.MODE_PRIVATE);

        viewerBottomNavigationView = v.findViewById(R.id.bottom_navigationview);
        // Full access is granted when the viewer is unlocked, when the credential status equals
        // "active", or when the file is a sample. The empty branch leaves the menu as it is; in
        // every other case the menu items at positions 2, 3 and 4 are disabled. The same three
        // conditions hide the subscribe banner further down.
        if (ViewerActivity.isUnlocked || ViewerClientHolder.getClient().getCredentials().getStatus().equals("active")
                || (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample"))) {
        } else {
            viewerBottomNavigationView.getMenu().getItem(2).setEnabled(false);
            viewerBottomNavigationView.getMenu().getItem(3).setEnabled(false);
            viewerBottomNavigationView.getMenu().getItem(4).setEnabled(false);

        }

        // The listener returns true for every item, so the tapped item is shown as selected,
        // including items that only toggle a panel.
        viewerBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ic_analyze_toolbar:
                        Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
                        // The model's analyze data goes to AnalyzeActivity as an extra, together
                        // with fixed flags for hole display and non-root analysis.
                        intent.putExtra("analyzedata", oglRendererFragment.actRenderer.modelRenderer.cont.analyzeData);
                        intent.putExtra("showHole", true);
                        intent.putExtra("isRootAnalyze", false);
                        // A picked node id of -1 is sent as 0. For example, with nothing returned
                        // by the pick renderer AnalyzeActivity gets nodeid 0, and with node 7
                        // picked it gets 7.
                        if (oglRendererFragment.pickRenderer.getNodeId() == -1)
                            intent.putExtra("nodeid", 0);
                        else
                            intent.putExtra("nodeid", oglRendererFragment.pickRenderer.getNodeId());
                        if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                            EventTracker.SendCustomAction("View_Sample_Analyze_Tapped");
                        } else {
                            EventTracker.SendCustomAction("View_Analyze_Tapped");
                        }
                        startActivity(intent);
                        // The flag is written only while it is still true, so only the first
                        // analyze tap writes to the preferences.
                        if (prefs.getBoolean("sample_file_analyze", true)) {
                            prefs.edit().putBoolean("sample_file_analyze", false).apply();
                        }
                        break;
                    case R.id.ic_measurement_toolbar:
                        // A new Measurement is built and set up on every tap, including a tap that
                        // hides the panel. Any previous instance is dropped, which is why
                        // resetMeasurementData checks for null.
                        arrow =  v.findViewById(R.id.measurement_arrow);
                        measurement = new Measurement(oglRendererFragment,arrow);
                        measurement.setup();
                        // The section highlight goes back to None and the section panel is hidden,
                        // so the section and measurement panels are never visible together.
                        resetOtherButtons(R.id.sectionnone);
                        sectionLayout = (LinearLayout) v.findViewById(R.id.sectionlayout);
                        sectionLayout.setVisibility(View.GONE);
                        measurementLayout = (LinearLayout) v.findViewById(R.id.measurement_layout);
                        // This is a toggle. If the panel is visible, it is hidden and the
                        // measurement state is cleared in both this fragment and the renderer. If
                        // it is hidden, the panel is shown and the one-time flag is cleared.
                        if (measurementLayout.getVisibility() == View.VISIBLE) {
                            measurementLayout.setVisibility(View.GONE);
                            resetMeasurementData();
                            oglRendererFragment.resetMeasurementData();
                        } else {
                            if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                                EventTracker.SendCustomAction("View_Sample_Measurement_Tapped");
                            } else {
                                EventTracker.SendCustomAction("View_Measurement_Tapped");
                            }
                            measurementLayout.setVisibility(View.VISIBLE);
                            if (prefs.getBoolean("sample_file_measurement", true)) {
                                prefs.edit().putBoolean("sample_file_measurement", false).apply();
                            }
                        }
                        // POINT is set on both show and hide, matching the points button, which is
                        // highlighted as the default just below.
                        oglRendererFragment.setSelectedEntityType(Entity.EntityTypes.POINT);
                        // By default measurement point Should be selected
                        if (measurePoints != null) {
                            measurePoints.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                            measurePoints.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                        }
                        // Hides the section panel, which is already gone at this point, and
                        // highlights None again through the shared reset path.
                        resetSectionView();
                        glViewFragment.requestRender();
                        // Removes any active section plane when the measurement item is tapped,
                        // matching the None highlight set above.
                        oglRendererFragment.actRenderer.clipPlane.setType(ClipPlane.Type.None);
                        break;
                    case R.id.ic_product_structure_toolbar:
                        if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                            EventTracker.SendCustomAction("View_Sample_ProductStructure");
                        } else {
                            EventTracker.SendCustomAction("View_ProductStructure");
                        }
                        // A running action mode on the renderer is finished and the view redrawn
                        // before the product structure screen is opened.
                        if (oglRendererFragment.mActionmode != null) {
                            oglRendererFragment.mActionmode.finish();
                            glViewFragment.requestRender();
                        }
                        Intent intent1 = new Intent(getActivity(), ProductStructureActivity.class);
                        startActivity(intent1);
                        break;
                    // This is a toggle for the section panel. Tapping the item does not itself
                    // change the clip plane type; only the section buttons do that.
                    case R.id.ic_section_toolbar:
                        sectionLayout = (LinearLayout) v.findViewById(R.id.sectionlayout);
                        if (sectionLayout.getVisibility() == View.VISIBLE) {
                            sectionLayout.setVisibility(View.GONE);
                        } else {
                            if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                                EventTracker.SendCustomAction("View_Sample_Section_Tapped");
                            } else {
                                EventTracker.SendCustomAction("View_Section_Tapped");
                            }
                            sectionLayout.setVisibility(View.VISIBLE);
                            if (prefs.getBoolean("sample_file_section", true)) {
                                prefs.edit().putBoolean("sample_file_section", false).apply();
                            }
                        }
                        // By default none Should be selected
                        if (sectionNone != null) {
                            sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                            sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                        }
                        // The measurement panel is hidden and all measurement state is cleared on
                        // every section tap, whether it opens or closes the section panel.
                        measurementLayout = (LinearLayout) v.findViewById(R.id.measurement_layout);
                        measurementLayout.setVisibility(View.GONE);
                        resetOtherButtons(R.id.sectionnone);
                        resetMeasurementData();
                        oglRendererFragment.resetMeasurementData();
                        glViewFragment.requestRender();
                        break;
                    case R.id.ic_standard_views_toolbar:
                        if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                            EventTracker.SendCustomAction("View_Sample_SV_Tapped");
                        } else {
                            EventTracker.SendCustomAction("View_SV_Tapped");
                        }
                        // The dialog gets the renderer and the surface so it can apply the chosen
                        // standard view and redraw.
                        StandardViewsDialog dialog = new StandardViewsDialog();
                        dialog.create(oglRendererFragment, glViewFragment).show();
                        break;
                }
                return true;
            }
        });

        // These calls assign the section and measurement button fields. The navigation handlers
        // above check some of those fields for null and use others directly.
        setupSectionLayout(v);
        setupMeasurementLayout(v);
        // The banner's link opens the in-app purchase screen; the banner is hidden under the same
        // three access conditions checked at the top of this method.
        subscribebanner = (LinearLayout) v.findViewById(R.id.subscribebanner);
        subscribeTo = (TextView) v.findViewById(R.id.subscribeto);
        subscribeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.SendCustomAction("View_Subscription_Tapped");
                Intent in = new Intent(getActivity(), InAppActivity.class);
                startActivity(in);
            }
        });
        if (ViewerClientHolder.getClient().getCredentials().getStatus().equals("active")
                || (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample"))
                || ViewerActivity.isUnlocked) {
            subscribebanner.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the three entity-type buttons and the clear button. Each type button highlights
     * itself, resets the other two and tells the renderer which entity type to measure.
     */
    private void setupMeasurementLayout(View v) {
        measurePoints = (Button) v.findViewById(R.id.measure_points);
        measurePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Measurement_Point");
                } else {
                    EventTracker.SendCustomAction("View_Measurement_Point");
                }
                measurePoints.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                measurePoints.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                // Only the other two buttons are restored here; the clicked button was highlighted
                // just above.
                resetMeasurementButtons(R.id.measure_points);
                oglRendererFragment.setSelectedEntityType(Entity.EntityTypes.POINT);
            }
        });

        measureEdges = (Button) v.findViewById(R.id.measure_edges);
        measureEdges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Measurement_Edge");
                } else {
                    EventTracker.SendCustomAction("View_Measurement_Edge");
                }
                measureEdges.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                measureEdges.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                resetMeasurementButtons(R.id.measure_edges);
                oglRendererFragment.setSelectedEntityType(Entity.EntityTypes.LINE);
            }
        });

        measureCircles = (Button) v.findViewById(R.id.measure_circle);
        measureCircles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Measurement_Circle");
                } else {
                    EventTracker.SendCustomAction("View_Measurement_Circle");
                }
                measureCircles.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                measureCircles.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                resetMeasurementButtons(R.id.measure_circle);
                oglRendererFragment.setSelectedEntityType(Entity.EntityTypes.CIRCLE);
            }
        });

        measureClear = (Button) v.findViewById(R.id.measure_clear);
        measureClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Measurement_Clear");
                } else {
                    EventTracker.SendCustomAction("View_Measurement_Clear");
                }
                // Empties the renderer's selected entities, redraws, and resets the measurement
                // text. The chosen entity type and the button highlight are left unchanged.
                oglRendererFragment.actRenderer.modelRenderer.cont.selectedEntities.clear();
                glViewFragment.requestRender();
                oglRendererFragment.pickRenderer.resetMeasurementText();
            }
        });
    }

    /**
     * Wires the four plane buttons and the flip button. Each plane button highlights itself,
     * resets the rest of its group, sets the clip plane type and requests a redraw, because the
     * surface only draws when asked.
     */
    private void setupSectionLayout(View v) {
        sectionNone = (Button) v.findViewById(R.id.sectionnone);
        sectionNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the plane buttons, choosing None sends no tracking event.
                sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                resetOtherButtons(R.id.sectionnone);
                oglRendererFragment.actRenderer.clipPlane.setType(ClipPlane.Type.None);
                glViewFragment.requestRender();
            }
        });

        sectionXY = (Button) v.findViewById(R.id.sectionXY);
        sectionXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Section_XY");
                } else {
                    EventTracker.SendCustomAction("View_Section_XY");
                }
                // The XY button sets the selected drawable by resource id and a plain white text
                // color, while the other buttons look these up through the activity and
                // ContextCompat.
                sectionXY.setBackgroundResource(com.geometric.glovius.R.drawable.section_button_selected_state);
                sectionXY.setTextColor(Color.WHITE);
                resetOtherButtons(R.id.sectionXY);
                oglRendererFragment.actRenderer.clipPlane.setType(ClipPlane.Type.XY);
                glViewFragment.requestRender();
            }
        });
        sectionYZ = (Button) v.findViewById(R.id.sectionnYZ);
        sectionYZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Section_YZ");
                } else {
                    EventTracker.SendCustomAction("View_Section_YZ");
                }
                sectionYZ.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                sectionYZ.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                resetOtherButtons(R.id.sectionnYZ);
                oglRendererFragment.actRenderer.clipPlane.setType(ClipPlane.Type.YZ);
                glViewFragment.requestRender();
            }
        });

        sectionZX = (Button) v.findViewById(R.id.sectionnZX);
        sectionZX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Section_ZX");
                } else {
                    EventTracker.SendCustomAction("View_Section_ZX");
                }
                sectionZX.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
                sectionZX.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
                resetOtherButtons(R.id.sectionnZX);
                oglRendererFragment.actRenderer.clipPlane.setType(ClipPlane.Type.ZX);
                glViewFragment.requestRender();
            }
        });

        flip = (Button) v.findViewById(R.id.sectionflip);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewerActivity.fileId.contains("sample") && ViewerActivity.fileType.equals("sample")) {
                    EventTracker.SendCustomAction("View_Sample_Section_Flip");
                } else {
                    EventTracker.SendCustomAction("View_Section_Flip");
                }
                // The flip is applied whatever the plane type is; only the redraw is skipped while
                // the type is None.
                oglRendererFragment.actRenderer.clipPlane.flipPlane();
                if (oglRendererFragment.actRenderer.clipPlane.getType() != ClipPlane.Type.None) {
                    glViewFragment.requestRender();
                }
            }
        });
    }

    /**
     * Given the id of the newly selected measurement button, restores the normal drawable and
     * color on the other two. The circle button always gets the "_zx" normal drawable and the
     * others get the plain one. An unknown id changes nothing. For example, passing measure_edges
     * restores points and circles.
     */
    private void resetMeasurementButtons(int viewid) {
        switch (viewid) {
            case R.id.measure_points:
                measureEdges.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                measureEdges.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                measureCircles.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state_zx));
                measureCircles.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                break;
            case R.id.measure_edges:
                measurePoints.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                measurePoints.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                measureCircles.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state_zx));
                measureCircles.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                break;
            case R.id.measure_circle:
                measurePoints.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                measurePoints.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                measureEdges.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                measureEdges.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                break;

        }
    }

    /**
     * Given the id of the newly selected section button, restores the normal drawable and color on
     * the other three plane buttons. The ZX button always gets the "_zx" normal drawable. An
     * unknown id changes nothing. For example, passing sectionXY restores None, YZ and ZX.
     */
    private void resetOtherButtons(int viewid) {
        switch (viewid) {
            case R.id.sectionnone:
                sectionXY.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionXY.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionYZ.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionYZ.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionZX.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state_zx));
                sectionZX.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));

                break;
            case R.id.sectionXY:
                sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionYZ.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionYZ.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionZX.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state_zx));
                sectionZX.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));

                break;
            case R.id.sectionnYZ:
                sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionXY.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionXY.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionZX.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state_zx));
                sectionZX.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                break;
            case R.id.sectionnZX:
                sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionXY.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionXY.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                sectionYZ.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_normal_state));
                sectionYZ.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.sectionbuttoncolor));
                break;
        }
    }

    /*
     * Returns Parent activity .
     */

    public ViewerActivity getParentActivity() {
        // The cast fails if the fragment is hosted by any other activity, and getActivity returns
        // null while the fragment is detached, so callers dereferencing the result need an
        // attached ViewerActivity.
        return (ViewerActivity) getActivity();
    }


    // Capture image from OpenGl screen
    public void captureCurrentScreen() {
        // Order matters here. The renderer is flagged to capture, a frame is requested so the flag
        // takes effect, and then the task that reads from the renderer is started. Any exception
        // thrown while starting the task is ignored.
        oglRendererFragment.setCaptureImage();
        glViewFragment.requestRender();
        CaputerGlScene captureTask = new CaputerGlScene(getParentActivity());

        try {
            captureTask.execute(oglRendererFragment);
        } catch (Exception e) {
        }

    }

    /*
     * Creates the GL view and adds it to the main layout.
     */
    private void setGLViewFromXML(final View v) {
        // The surface and renderer are created for each new view, so each view gets its own
        // renderer that replaces the one held by the activity.
        glViewFragment = new CustomGLSurfaceView(getActivity());
        oglRendererFragment = new OGLRenderer();
        // GLSurfaceView requires setRenderer before setRenderMode. RENDERMODE_WHEN_DIRTY draws
        // only on requestRender, which is why every handler that changes renderer state requests a
        // render.
        glViewFragment.setRenderer(oglRendererFragment);
        glViewFragment.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glTouchListenerFragment = new GLTouchListener(oglRendererFragment, glViewFragment);
        glViewFragment.setOnTouchListener(glTouchListenerFragment);
        // The renderer keeps a reference back to the surface it draws into.
        oglRendererFragment.setParentView(glViewFragment);
        ((ViewerActivity) getActivity()).setGlRenderer(oglRendererFragment);
        ((ViewerActivity) getActivity()).setGlView(glViewFragment);
        FrameLayout mainRoot = v.findViewById(R.id.mainLayout);
        // The surface is inserted at index 0 of the FrameLayout, so the layout's other children,
        // such as the panels, the banner and the navigation bar, draw on top of it.
        mainRoot.addView(glViewFragment, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }


    /**
     * Reset section view to default if it is selected.
     */
    public void resetSectionView() {
        // The null checks let this run before the view is built; the visibility is changed only if
        // the panel is currently shown.
        if (sectionLayout != null && sectionLayout.getVisibility() == View.VISIBLE) {
            sectionLayout.setVisibility(View.GONE);
        }
        // By default none Should be selected
        if (sectionNone != null) {
            sectionNone.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
            sectionNone.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
        }
        resetOtherButtons(R.id.sectionnone);
    }

    /**
     * Sets camera position to the feed camera position values.
     *
     * @param feedData.
     */
    public void setCameraForFeed(ArrayList<Object> feedData) {
        // feedData holds five entries in this order: camera strings, the node color map, the
        // transform map, transparent node ids and hidden node ids. Any exception, such as a bad
        // cast, a non-numeric string or a short list, stops the remaining steps, and steps already
        // applied stay in effect.
        try {
            ArrayList cameraData = (ArrayList) feedData.get(0);
            // Camera entry 0 is skipped. Entries 1 to 3 are the eye position, 4 to 6 the target, 7
            // to 9 the up vector and 10 the zoom, so the list needs at least 11 String entries.
            // For example, [?, "0","0","10", "0","0","0", "0","1","0", "2"] gives eye (0,0,10),
            // target (0,0,0), up (0,1,0) and zoom 2.
            int eyeStart = 1;
            float[] position = new float[]{Float.valueOf((String) cameraData.get(0 + eyeStart)), Float.valueOf((String) cameraData.get(1 + eyeStart)), Float.valueOf((String) cameraData.get(2 + eyeStart))};
            float[] target = new float[]{Float.valueOf((String) cameraData.get(3 + eyeStart)), Float.valueOf((String) cameraData.get(4 + eyeStart)), Float.valueOf((String) cameraData.get(5 + eyeStart))};
            float[] up = new float[]{Float.valueOf((String) cameraData.get(6 + eyeStart)), Float.valueOf((String) cameraData.get(7 + eyeStart)), Float.valueOf((String) cameraData.get(8 + eyeStart))};
            float fZoom = Float.valueOf((String) cameraData.get(9 + eyeStart));
            float fViewMatrix[] = CameraUtils.getModelView(position, target, up);
            float rotation[] = new float[16];
            // The orientation animation gets its own copy of the view matrix, while the original
            // array is later set directly as the model-view matrix.
            new MathUtils().copyData(fViewMatrix, rotation);
            oglRendererFragment.actRenderer.camera.resetOrientationWithAnimation(rotation);
            LinkedHashMap<String, Integer> nodeColorData = (LinkedHashMap) feedData.get(1);
            LinkedHashMap<String, float[]> transformData = (LinkedHashMap) feedData.get(2);
            int[] transparentNodes = (int[]) feedData.get(3);
            int[] hiddenNodes = (int[]) feedData.get(4);
            // Each of the four model entries is optional; a null entry is skipped.
            if (nodeColorData != null) {
                setNodeColor(nodeColorData);
            }
            if (transformData != null) {
                setTransformData(transformData);
            }
            if (transparentNodes != null) {
                // Each listed node id is made transparent, and each hidden id is then made
                // invisible through changeVisibilityOfNode.
                for (int i = 0; i < transparentNodes.length; i++) {
                    oglRendererFragment.actRenderer.modelRenderer.TransparentNode(transparentNodes[i]);
                }
            }
            if (hiddenNodes != null) {
                for (int i = 0; i < hiddenNodes.length; i++) {
                    oglRendererFragment.actRenderer.modelRenderer.changeVisibilityOfNode(hiddenNodes[i], false);
                }
            }
            // The zoom and the model-view matrix are set after the node edits, and a single render
            // request then shows all of the feed changes together.
            oglRendererFragment.actRenderer.camera.setZoom(fZoom);
            oglRendererFragment.actRenderer.camera.set_modelViewMatrix(fViewMatrix);
            glViewFragment.requestRender();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Applies the feed transform data and recomputes the world transforms.
     *
     * @param transformData.
     */
    private void setTransformData(LinkedHashMap<String, float[]> transformData) {
        // Keys are decimal strings that index the renderer's transform list. Keys and values are
        // copied into two lists and walked in parallel; a LinkedHashMap returns both in the same
        // order, so index i pairs each key with its own value. For example, {"3": m} replaces
        // transforms[3] with m. An index outside the list throws, and setCameraForFeed catches
        // that.
        ArrayList transKeys = new ArrayList<String>(transformData.keySet());
        ArrayList vals = new ArrayList(transformData.values());
        for (int i = 0; i < transformData.size(); i++) {
            ((ArrayList) oglRendererFragment.actRenderer.modelRenderer.cont.transforms).set(Integer.valueOf((String) transKeys.get(i)), vals.get(i));
        }
        // World transforms are recomputed once, after all replacements, from the whole transform
        // list and the part-parent map.
        oglRendererFragment.actRenderer.modelRenderer.postProcessor.worldTransforms = new WorldTransformComputer().
                compute(oglRendererFragment.actRenderer.modelRenderer.postProcessor.partParentMap, oglRendererFragment.actRenderer.modelRenderer.cont.transforms);
    }

    /**
     * Colors the nodes with the feed color data.
     *
     * @param nodeColorData.
     */
    private void setNodeColor(LinkedHashMap<String, Integer> nodeColorData) {
        // Keys are decimal node id strings and values are packed color ints. Each node is first
        // marked with colorNode, and then its int is turned into a float color array by
        // numberToColor and stored under that node id in coloredNodesData.
        ArrayList nodeKeys = new ArrayList<String>(nodeColorData.keySet());
        ArrayList vals = new ArrayList(nodeColorData.values());
        for (int i = 0; i < nodeColorData.size(); i++) {
            oglRendererFragment.actRenderer.modelRenderer.colorNode(Integer.valueOf((String) nodeKeys.get(i)));
            float colorVals[] = new MathUtils().numberToColor((int) vals.get(i));
            oglRendererFragment.actRenderer.modelRenderer.coloredNodesData.put(Integer.valueOf((String) nodeKeys.get(i)), colorVals);
        }
    }


    /**
     * Reset measurement data to default if it is in measurement state.
     */
    public void resetMeasurementData() {
        // Only the fragment side is reset here: the panel is hidden, the points button is
        // highlighted as the default and the Measurement instance is reset. Callers clear the
        // renderer's measurement data separately.
        if (measurementLayout != null && measurementLayout.getVisibility() == View.VISIBLE) {
            measurementLayout.setVisibility(View.GONE);
        }
        // By default measurement point Should be selected
        if (measurePoints != null) {
            measurePoints.setBackground(getParentActivity().getDrawable(com.geometric.glovius.R.drawable.section_button_selected_state));
            measurePoints.setTextColor(ContextCompat.getColor(getActivity(), com.geometric.glovius.R.color.white));
        }
        resetMeasurementButtons(R.id.measure_points);
        if (measurement != null) {
            measurement.resetData();
        }
    }

    /**
     * Removes toolbar items that are not available for the model.
     *
     * @param tag.
     * @param object.
     */
    public void updateUI(String tag, Object object) {
        // Only "analyze" and "measurement" are handled, and any other tag changes nothing.
        // Analyze is removed only when the model has no analyzeData, while measurement is always
        // removed. Removal is by id and does nothing if the view is not set up yet.
        switch (tag) {
            case "analyze":
                if (viewerBottomNavigationView != null) {
                    // analyzeData is read at the time of the call. The menu item is only ever
                    // removed here and never re-added, so a later change to analyzeData does not
                    // bring it back.
                    if (oglRendererFragment.actRenderer.modelRenderer.cont.analyzeData == null) {
                        viewerBottomNavigationView.getMenu().removeItem(R.id.ic_analyze_toolbar);
                    }
                }
                break;
            case "measurement":
                if (viewerBottomNavigationView != null) {
                    viewerBottomNavigationView.getMenu().removeItem(R.id.ic_measurement_toolbar);
                }
                break;
        }
    }
}
