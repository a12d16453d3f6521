/*
 * Lists the export formats offered for the file open in the viewer and starts a download of the
 * one the user taps. setExportOptionsNames turns the extensions passed in the intent into display
 * labels. The adapter shows each label with the viewer file's thumbnail. A tap maps the label back
 * to a format code through getOriginalFormat and starts DownloadExportFileTask with the file id,
 * name and type held in ViewerActivity's static fields. The reverse mapping compares against
 * literal English label text, so a label string resource whose text differs from those literals
 * ends as "unknown" and shows an error toast.
 */
package com.melrilix.glovius;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.cloud.DownloadExportFileTask;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.ArrayList;

public class ExportOptionsDownloadActivity extends AppCompatActivity {

    Toolbar toolbar;
    ArrayList<String> exportFilesList;
    ArrayList<String> exportFilesNames = new ArrayList<String>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_options_download);
        toolbar = (Toolbar) findViewById(R.id.export_app_bar);
        setTitle(this.getResources().getString(R.string.download));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Tints the stock back arrow white to match the white title text.
        Drawable upArrow = ContextCompat.getDrawable(this.getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The extra's key is itself a string resource. When the extra is absent, exportFilesNames
        // stays empty and the list shows no rows.
        exportFilesList = getIntent().getStringArrayListExtra(getString(R.string.exportfilelist));

        if (exportFilesList != null) {
            setExportOptionsNames(exportFilesList, exportFilesNames);
        }
        ExportListAdapter exportListAdapter = new ExportListAdapter(this, R.layout.export_list_items, exportFilesNames);

        listView = (ListView) findViewById(R.id.export_files_list);

        listView.setAdapter(exportListAdapter);


    }

    /**
     * Appends exactly one label per extension, in input order, so each row position matches the
     * extension list. For example, ["pdf", "zip"] becomes [threedpdf string, unknown string].
     */
    private void setExportOptionsNames(ArrayList<String> extensions, ArrayList<String> fileNames) {

        for (int i = 0; i < extensions.size(); i++) {

            switch (extensions.get(i)) {
                case "pdf": {
                    fileNames.add(getString(R.string.threedpdf));

                    break;
                }

                case "3ds": {
                    fileNames.add(getString(R.string.autodesk3dstudio));

                    break;
                }

                case "stl": {
                    fileNames.add(getString(R.string.stereolithography));

                    break;
                }

                case "bompdf": {
                    fileNames.add(getString(R.string.bomreportpdf));

                    break;
                }

                // Plain "csv" is shown as the BoM report CSV label.
                case "csv": {
                    fileNames.add(getString(R.string.bomreportcsv));

                    break;
                }

                case "holepdf": {

                    fileNames.add(getString(R.string.holereportpdf));

                    break;
                }

                case "dae": {
                    fileNames.add(getString(R.string.colladadae));

                    break;
                }

                case "fbx": {
                    fileNames.add(getString(R.string.autodeskfbx));

                    break;
                }

                case "obj": {
                    fileNames.add(getString(R.string.wavefrontobj));

                    break;
                }

                default: {
                    fileNames.add(getString(R.string.unknown));
                }
            }
        }

    }


    /**
     * The super constructor gets no objects, so ArrayAdapter's own list stays empty. That is why
     * getCount and getView read the separate items list instead.
     */
    class ExportListAdapter extends ArrayAdapter<String> {
        ArrayList<String> items;

        public ExportListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A fresh row is inflated on every call and convertView is not reused.
            View listViewItem = inflater.inflate(R.layout.export_list_items, null, true);
            TextView textViewFileName = (TextView) listViewItem.findViewById(R.id.exportfile_name);
            textViewFileName.setText(items.get(position));

            ImageView fileImage = (ImageView) listViewItem.findViewById(R.id.file_preview);

            // Every row shows the same thumbnail, derived from ViewerActivity.storeFileName, and
            // falls back to the notification icon when no PNG is saved.
            String path = new LocalFolder().getThumbnailImgFolder() + "/" + ViewerActivity.storeFileName + ".png";
            File file = new File(path);

            if (file.exists()) {
                // The image is decoded down-sampled to about 100 by 100 instead of at full size.
                fileImage.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(path, 100, 100));
            } else {
                fileImage.setImageResource(R.drawable.ic_notification_icon);
            }


            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Connectivity is checked when the row is tapped, not when it is drawn.
                    if (InternetTasksUtils.isNetworkAvailable()) {
                        String format = getOriginalFormat(items.get(position));
                        // Labels that map to the error or unknown string never start a download
                        // and show a generic failure toast instead.
                        if (!format.equalsIgnoreCase(getString(R.string.error)) && !format.equalsIgnoreCase(getString(R.string.unknown)))
                            new DownloadExportFileTask(getActivity(), format, ViewerActivity.fileType).execute(ViewerActivity.fileId, ViewerActivity.fileName);
                        else
                            Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return listViewItem;
        }
    }


    /**
     * Reverses setExportOptionsNames by exact, case-sensitive match on the displayed text and
     * returns the format code from resources. For example, "BoM Report (.csv)" gives the bomcsv
     * string, and any text not listed gives the unknown string.
     */
    private String getOriginalFormat(String fileName) {
        String format = null;

        switch (fileName) {
            case "3D PDF (.pdf)": {
                format = getString(R.string.pdf);
                break;
            }

            case "STereoLithography (.stl)": {
                format = getString(R.string.stl);
                break;
            }

            case "BoM Report (.csv)": {
                format = getString(R.string.bomcsv);
                break;
            }

            case "BoM Report (.pdf)": {
                format = getString(R.string.bompdf);
                break;
            }

            case "Autodesk 3D Studio(.3ds)": {
                format = getString(R.string.threeds);
                break;
            }

            case "Wavefront OBJ(.obj)": {
                format = getString(R.string.obj);
                break;
            }

            case "Hole Report(.pdf)": {
                format = getString(R.string.holepdf);
                break;
            }

            case "Collada(.dae)": {
                format = getString(R.string.dae);
                break;
            }

            case "Autodesk FBX(.fbx)": {
                format = getString(R.string.fbx);
                break;
            }

            default: {
                format = getString(R.string.unknown);
                break;
            }
        }

        return format;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home closes this screen; the super call still runs afterward.
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the inner adapter and its click listeners a typed reference to this activity.
     */
    private ExportOptionsDownloadActivity getActivity() {
        return this;
    }
}
