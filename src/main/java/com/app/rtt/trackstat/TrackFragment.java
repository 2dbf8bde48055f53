/*
 * Shows the statistics of the track held by Activity_Main and lets the user jump to its extreme
 * points or export it. setAllParams pulls a TrackPath.TrackInfo from the activity and fills the
 * text views; the four point buttons share one listener that centres the map on the stored point.
 * Export first checks the write permission; on the newer storage API it also needs a folder tree
 * saved under the "app_folder_tree" preference. Any missing step starts another screen, and
 * onActivityResult resumes the flow, ending in startExport, which launches ExportActivity.
 */
package com.app.rtt.trackstat;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.viewer.Activity_Main;
import com.app.rtt.viewer.DeviceModel;
import com.app.rtt.viewer.R;
import com.app.rtt.viewer.TrackPath;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;

import org.osmdroid.util.GeoPoint;

public class TrackFragment extends Fragment {
    private View mView;

    private TextView distText,maxSpeedText,minSpeedText,avgSpeedText,maxAltText,minAltText,avgAltText,pointText;
    /**
     * Filled by setAllParams and replaced with an empty TrackInfo when the activity has none, so
     * the listeners and startExport can read it after onCreateView.
     */
    private TrackPath.TrackInfo trackInfo;
    private TextView maxSpeedButton,minSpeedButton,maxAltButton,minAltButton;
    private Button exportButton;


    /**
     * Request codes that let onActivityResult tell a returning permission screen from a returning
     * folder picker.
     */
    private static final int WRITE_EXPORT_REQUEST = 5000;
    private static final int APP_FOLDER_TREE_DIALOG_REQUEST = 5001;

    /**
     * One listener for the four extreme-point buttons: it picks the stored point for the clicked
     * button and moves the map there.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays empty for any id not listed below, so the length check that follows returns
            // early.
            String point = "";
            switch (v.getId()) {
                case R.id.max_speed_button:
                    point = trackInfo.getMaxSpeedPoint();
                    break;
                case R.id.min_speed_button:
                    point = trackInfo.getMinSpeedPoint();
                    break;
                case R.id.max_alt_button:
                    point = trackInfo.getMaxAltPoint();
                    break;
                case R.id.min_alt_button:
                    point = trackInfo.getMinAltPoint();
                    break;
            }
            if(point.length()==0) return;
            try {
                // point is stored as "lat,lon"
                var params=point.split(",");
                // A value such as "55.75,37.61" splits into "55.75" and "37.61"; a malformed or
                // non-numeric value throws and is caught below.
                if(params.length!=0){
                    if(params[0].length()!=0&&params[1].length()!=0){
                        double lat = Double.valueOf(params[0]);
                        double lon = Double.valueOf(params[1]);
                        // A point with either coordinate exactly zero is treated as unset, and the
                        // map is not moved.
                        if(lat!=0&&lon!=0){
                            GeoPoint geoPoint=new GeoPoint(lat,lon);
                            if(getActivity()!=null)
                                ((Activity_Main)getActivity()).moveToMapPosition(geoPoint, new DeviceModel());
                        }
                    }
                }

            }catch (Exception e){
                // Parse failures are printed and otherwise ignored, so a bad point leaves the map
                // unchanged.
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.track_pager_layout, container, false);
        distText=mView.findViewById(R.id.distance_text);
        maxSpeedText=mView.findViewById(R.id.max_speed_text);
        minSpeedText=mView.findViewById(R.id.min_speed_text);
        avgSpeedText=mView.findViewById(R.id.avg_speed_text);
        maxAltText =mView.findViewById(R.id.max_alt_text);
        minAltText=mView.findViewById(R.id.min_alt_text);
        avgAltText=mView.findViewById(R.id.avg_alt_text);
        pointText=mView.findViewById(R.id.point_label);
        maxSpeedButton=mView.findViewById(R.id.max_speed_button);
        minSpeedButton=mView.findViewById(R.id.min_speed_button);
        maxAltButton=mView.findViewById(R.id.max_alt_button);
        minAltButton=mView.findViewById(R.id.min_alt_button);
        exportButton=mView.findViewById(R.id.export_button);


        maxSpeedButton.setOnClickListener(clickListener);
        minSpeedButton.setOnClickListener(clickListener);
        maxAltButton.setOnClickListener(clickListener);
        minAltButton.setOnClickListener(clickListener);

        // Runs after every view is bound, because it writes to them, and before any listener can
        // fire, so trackInfo is set by then.
        setAllParams();
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // On the newer storage API, export also needs a folder tree chosen by the
                    // user; its URI is kept in the default preferences.
                    if(FileUtils.isNewApiRequired()){
                        var preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                        var folderTreeParam = preferences.getString("app_folder_tree", "");
                        if(folderTreeParam.length()==0){
                            // With no stored tree, a folder dialog opens under
                            // APP_FOLDER_TREE_DIALOG_REQUEST; the chosen folder comes back through
                            // onActivityResult, which saves it and then exports.
                            CustomTools.setAppFoldersDialog(TrackFragment.this,"app_folder_tree",getString(R.string.api31_app_folder_message),com.lgt.updater.R.style.Theme_AppCompat_Dialog,
                                    R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog,APP_FOLDER_TREE_DIALOG_REQUEST, new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onCancelDialog() {

                                }

                                @Override
                                public void onPositivButtonClick() {

                                }

                                @Override
                                public void onNegativeButtonClick() {

                                }
                            });
                        }
                        else{
                            startExport();
                        }
                    }
                    else{
                        startExport();
                    }

                } else {
                    // The permission screen reports back under WRITE_EXPORT_REQUEST, and
                    // onActivityResult checks the permission again before going on.
                    PermissionActivity.startForResult(TrackFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXPORT_REQUEST);
                }

            }
        });
        return mView;


    }

    /**
     * Starts ExportActivity with the track code and the activity's track-loading parameters
     * serialised as JSON.
     */
    private void startExport(){

        var intent=new Intent(getContext(), ExportActivity.class);
        intent.putExtra("code",trackInfo.getCode());
        // Sent as an empty string when there is no activity or it has no parameters, so the extra
        // is always present.
        String paramsJson="";
        if(getActivity()!=null){
            var trackParams=((Activity_Main)getActivity()).getLoadTraksParams();
            if(trackParams!=null){
                Gson gson = new Gson();
                paramsJson=gson.toJson(trackParams);
            }


        }
        intent.putExtra("params",paramsJson);

        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the permission screen: the permission is checked again rather than trusting
        // resultCode, and the same folder-tree rule as the export button applies.
        if (requestCode == WRITE_EXPORT_REQUEST) {
            if (FileUtils.isNewApiRequired()) {
                if (CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // set foldertree param
                    var preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    var folderTreeParam = preferences.getString("app_folder_tree", "");
                    if (folderTreeParam.length() == 0) {
                        CustomTools.setAppFoldersDialog(TrackFragment.this,"app_folder_tree",getString(R.string.api31_app_folder_message),com.lgt.updater.R.style.Theme_AppCompat_Dialog,
                                R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog,APP_FOLDER_TREE_DIALOG_REQUEST, new CustomTools.OnFolderSelectListener() {
                                    @Override
                                    public void onCancelDialog() {

                                    }

                                    @Override
                                    public void onPositivButtonClick() {

                                    }

                                    @Override
                                    public void onNegativeButtonClick() {

                                    }
                                });
                    }
                    else{
                        startExport();
                    }
                }

            }
            else{
                // On the older storage path only the permission matters; if it is still missing,
                // nothing happens.
                if (CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startExport();
                }
            }

        }
        // Back from the folder picker: only a RESULT_OK answer is used, and the tree URI is handed
        // to FileUtils before being stored.
        if (requestCode == APP_FOLDER_TREE_DIALOG_REQUEST&&FileUtils.isNewApiRequired()) {
            if(resultCode==RESULT_OK) {
                Uri treeUri = data.getData();
                var writeParamFlag = FileUtils.writeStorageFolder(requireContext(),treeUri,"app_folder_tree");
                // If FileUtils cannot store the folder, a toast is shown and no preference is
                // written, so the next export asks for a folder again.
                if(!writeParamFlag)CustomTools.ShowToast(requireContext(),getString(R.string.param_save_error));
                else{
                    var preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    var editor = preferences.edit();
                    // commit writes synchronously, so the URI is saved before export starts and
                    // later clicks find it.
                    editor.putString("app_folder_tree", treeUri.toString()).commit();
                    startExport();
                }
            }
        }

    }

    /**
     * Refreshes every statistic from the activity's current track; it can be called again after
     * the track changes, but only once onCreateView has bound the views.
     */
    public void setAllParams(){
        if(getActivity()!=null) {
            trackInfo = ((Activity_Main) getActivity()).getTrackParams();
        }
        if(trackInfo==null)trackInfo = new TrackPath.TrackInfo();
        // Distance is shown with two decimals, e.g. 3.14159 becomes "3.14", using the default
        // locale's separator.
        distText.setText(getString(R.string.track_info_dist, String.format("%.2f",trackInfo.getAllDistance())));
        maxSpeedText.setText(trackInfo.getMaxSpeed()+" "+getString(R.string.device_info_spd));
        minSpeedText.setText(trackInfo.getMinSpeed()+" "+getString(R.string.device_info_spd));
        avgSpeedText.setText(trackInfo.getAvgSpeed()+" "+getString(R.string.device_info_spd));
        maxAltText.setText(String.valueOf(trackInfo.getMaxAlt()));
        minAltText.setText(String.valueOf(trackInfo.getMinAlt()));
        avgAltText.setText(String.valueOf(trackInfo.getAvgAlt()));
        // Fills the point label with the number of points in view and the total number of points.
        pointText.setText(getString(R.string.track_info_point,String.valueOf(trackInfo.getViewPoint()),String.valueOf(trackInfo.getAllPoint())));
    }
}
