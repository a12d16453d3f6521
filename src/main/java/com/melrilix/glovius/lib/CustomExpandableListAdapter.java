/*
 * Shows analyze data for one node as a two-level expandable list. The flat items list holds
 * AnalyzeTitle section headers and StringPairInfo rows, and each of them is one group. Every group
 * reports a single child, a nested CustomExpListView whose SecondLevelAdapter draws hole positions
 * from firstLevelChildData and their details from secondLevelChildData. parseData fills all three
 * structures from an AnalyzeData.Analyse. For a non-root node, the Density row becomes a spinner;
 * choosing a value recomputes mass, writes it into the shared analyze model, rebuilds items in
 * place and sends the serialized model to the viewer client.
 */
package com.melrilix.glovius.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.ParseUtil;
import com.melrilix.utils.ViewerClientHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {


    int lastSelectedPosition = 0;
    /**
     * Whole analyze model; density edits change the entry at nodeId in place, and then the full
     * model is serialized and sent.
     */
    AnalyzeData analyzeJSONData;
    /**
     * Key passed to getAnalyse().get to reach the node this adapter displays and edits.
     */
    int nodeId;
    private Context context;
    /**
     * Group list. parseData clears and refills this same list object, so the adapter keeps
     * pointing at the current rows.
     */
    private ArrayList<Object> items;
    private ArrayList<String> firstLevelHeaders;
    /**
     * Maps a hole-quantity group name to the positions of the holes in that group.
     */
    private HashMap<String, ArrayList<String>> firstLevelChildData;
    /**
     * Maps a hole position to the detail rows shown under it.
     */
    private HashMap<String, ArrayList<Object>> secondLevelChildData;
    private ArrayList<String> secondLevelHeaders;
    /**
     * When true, the Density row is shown as plain text instead of a spinner.
     */
    private boolean isRootAnalyze;
    private boolean showHoleInfo;

    public CustomExpandableListAdapter(Context context, AnalyzeData JSONData, ArrayList<Object> items, ArrayList<String> firstLevelHeaders,
                                       HashMap<String, ArrayList<String>> firstLevelChildData, HashMap<String, ArrayList<Object>> secondLevelChildData,
                                       ArrayList<String> secondLevelHeaders, boolean showHoleInfo, int nodeId, boolean isRootAnalyze) {

        this.context = context;
        this.items = items;
        this.firstLevelHeaders = firstLevelHeaders;
        this.firstLevelChildData = firstLevelChildData;
        this.secondLevelChildData = secondLevelChildData;
        this.secondLevelHeaders = secondLevelHeaders;
        this.showHoleInfo = showHoleInfo;
        this.analyzeJSONData = JSONData;
        this.nodeId = nodeId;
        this.isRootAnalyze = isRootAnalyze;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return firstLevelChildData.get(firstLevelHeaders.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // create the second level ExpandableListView Adapter
        ExpandableListView secondLevelEL = new CustomExpListView(context);

        StringPairInfo groupInfo = (StringPairInfo) getGroup(groupPosition);

        SecondLevelAdapter secondLevelAdapter = new SecondLevelAdapter(context, firstLevelChildData.get(groupInfo.getKey()),
                secondLevelChildData, showHoleInfo);
        secondLevelEL.setAdapter(secondLevelAdapter);

        secondLevelEL.setGroupIndicator(null);

        return secondLevelEL;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (items.get(groupPosition) instanceof StringPairInfo) {
            StringPairInfo stringPairInfo = (StringPairInfo) items.get(groupPosition);
            TextView key;
            TextView value;
            // Hole rows are made non-clickable so a tap passes through to the list and toggles
            // expansion; the rows marked clickable below consume the tap themselves.
            if (stringPairInfo.isHole()) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.analyze_items_expand, parent, false);
                key = convertView.findViewById(R.id.key);
                value = convertView.findViewById(R.id.value);
                key.setText(stringPairInfo.getKey());
                value.setText(stringPairInfo.getValue());
                convertView.setClickable(false);

            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.analyze_items, parent, false);
                key = convertView.findViewById(R.id.key);
                value = convertView.findViewById(R.id.value);
                // Only a non-root node gets the editable density spinner; a root node shows
                // Density like any other attribute.
                if (!isRootAnalyze && stringPairInfo.getKey().equals("Density")) {
                    key.setText(stringPairInfo.getKey());
                    value.setVisibility(View.GONE);
                    Spinner densityDropDown = convertView.findViewById(R.id.density_dropdown);
                    densityDropDown.setVisibility(View.VISIBLE);
                    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.density_values, R.layout.density_spinner_layout);
                    adapter.setDropDownViewResource(R.layout.density_spinner_dropdown_items);
                    densityDropDown.setAdapter(adapter);

                    //set proper selection from the existing density value
                    String[] densityValueArray = context.getResources().getStringArray(R.array.density_values);
                    String currValue = stringPairInfo.getValue();
                    try {
                        // Drops everything from the character before the last dot: for "7850.0"
                        // the dot is at 4, so "785" is kept. With no dot, the end index is
                        // negative, substring throws, and the value stays untrimmed.
                        currValue = currValue.substring(0, currValue.lastIndexOf(".") - 1);
                    } catch (Exception ex) {
                    }
                    currValue = getOriginalValue(currValue, densityValueArray);
                    // ArrayAdapter.getPosition returns -1 when no spinner entry equals the matched
                    // value.
                    int currIndex = adapter.getPosition(currValue);
                    densityDropDown.setSelection(currIndex, false);
                    lastSelectedPosition = currIndex;
                    densityDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            itemSelectionEvent(parent, view, position, id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //nothing should happen
                        }
                    });

                } else {
                    key.setText(stringPairInfo.getKey());
                    value.setText(stringPairInfo.getValue());
                }

                convertView.setClickable(true);
            }
        }

        if (items.get(groupPosition) instanceof AnalyzeTitle) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.analyze_title, parent, false);
            TextView title = convertView.findViewById(R.id.title);

            AnalyzeTitle item = (AnalyzeTitle) items.get(groupPosition);
            title.setTypeface(null, Typeface.BOLD);

            title.setText(item.getTitle());
            convertView.setClickable(true);
        }

        return convertView;
    }

    /**
     * Returns the first array entry that contains the trimmed value, so a prefix such as "785"
     * recovers the full entry text; with no match, the value is returned unchanged.
     */
    private String getOriginalValue(String value, String[] stringArray) {
        //get original density value from trimmed value
        String orgValue = value;
        for (int index = 0; index < stringArray.length; index++) {

            if (stringArray[index].contains(value)) {
                orgValue = stringArray[index];
                break;
            }
        }
        return orgValue;
    }

    private void itemSelectionEvent(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = (String) parent.getItemAtPosition(position);
        updateAnalyzeInformation(selectedItem);
    }

    /**
     * A parsed density of 0 leaves the model untouched. Otherwise mass and billet mass are
     * recomputed, stored, and the list and viewer are refreshed.
     */
    private void updateAnalyzeInformation(String selectedItem) {
        int selectedDensity = ParseUtil.parseIntegerValueFromString(selectedItem);
        if (selectedDensity != 0) {

            String volStr = analyzeJSONData.getFeature().getAnalyse().get(nodeId).getATTRIBUTES().get("Volume");
            String billetVolStr = analyzeJSONData.getFeature().getAnalyse().get(nodeId).getDIMENSIONS().get("Billet Volume");
            // The third unit entry is a length factor; cubing it converts volume units, so mass =
            // volume × density / len³.
            double len = (Double) ViewerClientHolder.getClient().getGLRenderer().actRenderer
                    .modelRenderer.cont.unitData.get(2);

            float vol = ParseUtil.parseFloatValueFromString(volStr);
            float density = selectedDensity;
            double conversionFactor = (len * len * len);

            //Mass calculation to updated the mass value with new density
            float mass = (float) ((vol * density) / conversionFactor);
            float billetMass = (float) ((ParseUtil.parseFloatValueFromString(billetVolStr) * density) / conversionFactor);
            // The values are written back as strings, overwriting the node's previous Density,
            // Mass and Billet Mass.
            analyzeJSONData.getFeature().getAnalyse().get(nodeId).getATTRIBUTES().put("Density", String.valueOf(selectedDensity));
            analyzeJSONData.getFeature().getAnalyse().get(nodeId).getATTRIBUTES().put("Mass", String.valueOf(mass));
            analyzeJSONData.getFeature().getAnalyse().get(nodeId).getDIMENSIONS().put("Billet Mass", String.valueOf(billetMass));

            // Rebuilds the adapter's own items and hole maps from the edited node;
            // parseAttributeData then calls notifyDataSetChanged to redraw.
            parseData(analyzeJSONData.getFeature().getAnalyse().get(nodeId), this.items, this.firstLevelChildData, this.secondLevelHeaders, this.secondLevelChildData);

            // The renderer's model is replaced, and then the same object is serialized and pushed
            // to the client as "AnalyzeFile".
            ViewerClientHolder.getClient().getGLRenderer().actRenderer
                    .modelRenderer.cont.analyzeData = analyzeJSONData;
            String analyzeJson = JsonToObject.objToJsonAnalyze(analyzeJSONData);
            EventTracker.SendCustomAction("View_Analyze_Density");
            ViewerClientHolder.getClient().update("AnalyzeFile", analyzeJson);

        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ArrayList<Object> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    /**
     * Sections are appended in the fixed order NAME, HOLE TABLE, DIMENSIONS, BOM, ATTRIBUTES. A
     * null analyse leaves items empty. The hole maps are rebuilt only when a hole table with a
     * quantity list exists; otherwise they keep their earlier entries.
     */
    public void parseData(AnalyzeData.Analyse analyse, ArrayList<Object> items, HashMap<String, ArrayList<String>> firstLevelChildData,
                          ArrayList<String> secondLevelHeaders, HashMap<String, ArrayList<Object>> secondLevelChildData) {

        items.clear();
        if (analyse != null) {
            parseNodeName(analyse.getNODENAME(), items);
            parseHoleTableData(analyse.getHOLETABLE(), items);
            parseDimensionData(analyse.getDIMENSIONS(), items);
            parseBOMData(analyse.getBOM(), items);
            parseAttributeData(analyse.getATTRIBUTES(), items);
            if (analyse.getHOLETABLE() != null) {
                if (analyse.getHOLETABLE().getHoleQuantity() != null)
                    parseHoleData(analyse, firstLevelChildData, secondLevelHeaders, secondLevelChildData);
            }

        }
    }

    /**
     * Each hole position is appended to secondLevelHeaders and gets one info list in holeInfoData
     * in the same pass, so index i pairs them. For example, group A with two holes and group B
     * with one give three headers and three info lists. A repeated position overwrites the earlier
     * entry in secondLevelChildData, and firstLevelChildData is not cleared first.
     */
    public void parseHoleData(AnalyzeData.Analyse analyse, HashMap<String, ArrayList<String>> firstLevelChildData, ArrayList<String> secondLevelHeaders,
                              HashMap<String, ArrayList<Object>> secondLevelChildData) {

        ArrayList<ArrayList<Object>> holeInfoData = new ArrayList<>();
        secondLevelHeaders.clear();
        ArrayList<String> holePositionArray = null;
        for (int i = 0; i < analyse.getHOLETABLE().getHoleQuantity().size(); i++) {
            int size = analyse.getHOLETABLE().getHoleQuantity().get(i).getHoles().size();
            holePositionArray = new ArrayList<>();
            for (int h = 0; h < size; h++) {
                String holePosition = analyse.getHOLETABLE().getHoleQuantity().get(i).getHoles().get(h).get("Position");
                holePositionArray.add(holePosition);
                secondLevelHeaders.add(holePosition);
                parseHoleInfoData(analyse.getHOLETABLE().getHoleQuantity().get(i).getHoles().get(h), holeInfoData);
            }
            firstLevelChildData.put(analyse.getHOLETABLE().getHoleQuantity().get(i).getName(), holePositionArray);


        }

        for (int i = 0; i < secondLevelHeaders.size(); i++) {
            secondLevelChildData.put(secondLevelHeaders.get(i), holeInfoData.get(i));
        }
    }

    /**
     * Keys and values are copied into parallel lists; a LinkedHashMap iterates both in insertion
     * order, so index i matches. Pairs with empty values are skipped, and every row is created
     * with the hole flag false.
     */
    private void parseHoleInfoData(LinkedHashMap<String, String> holeLinkedHashTable, ArrayList<ArrayList<Object>> holeInfo) {
        ArrayList<Object> data = new ArrayList<>();
        ArrayList<String> mapKeys = new ArrayList<>(holeLinkedHashTable.keySet());
        ArrayList<String> mapValues = new ArrayList<>(holeLinkedHashTable.values());
        for (int i = 0; i < mapKeys.size(); i++) {
            if (!mapValues.get(i).isEmpty()) {
                data.add(new StringPairInfo(mapKeys.get(i), mapValues.get(i), false));
            }
        }

        holeInfo.add(data);

    }


    /**
     * Each section seeds a list with its title and lets ParseUtil.parseData append the rows.
     */
    private void parseDimensionData(HashMap<String, String> dimensions, ArrayList<Object> items) {
        AnalyzeTitle analyzeTitle = new AnalyzeTitle("DIMENSIONS");
        ArrayList<Object> temp = new ArrayList<>();
        temp.add(analyzeTitle);

        items.addAll(ParseUtil.parseData(dimensions, temp));
    }

    private void parseHoleTableData(AnalyzeData.HOLETABLE holeTable, ArrayList<Object> items) {
        AnalyzeTitle analyzeTitle = new AnalyzeTitle("HOLE TABLE");
        ArrayList<Object> temp = new ArrayList<>();
        temp.add(analyzeTitle);

        ArrayList<Object> parsedData = ParseUtil.parseData(holeTable, temp);
        // The hole-table section is kept only when the result holds more than the seeded title;
        // the other sections are appended whatever comes back.
        if (parsedData.size() > 1) {
            items.addAll(parsedData);
        }
    }

    private void parseNodeName(String nodeName, ArrayList<Object> items) {
        AnalyzeTitle analyzeTitle = new AnalyzeTitle("NAME");
        ArrayList<Object> temp = new ArrayList<>();
        temp.add(analyzeTitle);

        items.addAll(ParseUtil.parseData(nodeName, temp));
    }

    private void parseAttributeData(HashMap<String, String> attributes, ArrayList<Object> items) {

        AnalyzeTitle analyzeTitle = new AnalyzeTitle("ATTRIBUTES");
        ArrayList<Object> temp = new ArrayList<>();
        temp.add(analyzeTitle);

        items.addAll(ParseUtil.parseData(attributes, temp));
        // ATTRIBUTES is the last section parseData appends, so this one refresh covers the whole
        // rebuilt list.
        this.notifyDataSetChanged();

    }

    private void parseBOMData(HashMap<String, String> bomData, ArrayList<Object> items) {
        AnalyzeTitle analyzeTitle = new AnalyzeTitle("BOM");
        ArrayList<Object> temp = new ArrayList<>();
        temp.add(analyzeTitle);

        items.addAll(ParseUtil.parseData(bomData, temp));
    }

}
