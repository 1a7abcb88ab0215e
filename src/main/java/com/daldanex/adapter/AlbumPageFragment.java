/*
 * Each page reads its list from MainApplication through items() on every adapter call, so changing
 * or replacing that list and then notifying the adapter is all a redraw needs. Messages come by
 * local broadcast from MusicControlUtils and change selection state held on each FileInfo. Device
 * files come one per notice from ClientManager's client, and deletes finish later in send
 * responses. The receiver and the notify listener are registered in onCreateView and removed in
 * onDestroyView, so they live as long as the view.
 */
package com.daldanex.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.daldanex.utils.MusicControlUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.rxdrone.GenericActivity;
import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One album page: a list of MainApplication's snapshot_list (type 0), record_list (1) or All_list
 * (2, the device's files: the page asks the linked device for its media list and adds each file its
 * notices name). In selection mode each row shows a check box and a tap toggles it;
 * otherwise a tap opens the photo or video (a device file from the device's HTTP server). Follows
 * MusicControlUtils' album messages; a delete on the device page asks the device to delete each
 * selected file and drops those it confirms.
 */
public class AlbumPageFragment extends Fragment {
    /**
     * Set from the "type" argument in onCreateView, and every other member reads it.
     */
    private int type;
    /**
     * Changed only by MSG_SELECT_MODE. It decides both what a tap does and whether getView shows
     * the check boxes.
     */
    private boolean selectMode;
    private final FileAdapter adapter = new FileAdapter();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false, so a message without status turns selection off or clears all.
            boolean status = intent.getBooleanExtra(MusicControlUtils.EXTRA_STATUS, false);
            // MSG_CHANGE has no case of its own and only reaches the redraw below.
            switch (intent.getIntExtra(MusicControlUtils.EXTRA_MSG, 0)) {
                case MusicControlUtils.MSG_SELECT_MODE:
                    selectMode = status;
                    break;
                // Select-all changes only device files, and the local pages ignore it.
                case MusicControlUtils.MSG_SELECT_ALL_DEV:
                    if (type == 2) {
                        for (FileInfo info : items()) {
                            info.setSelected(status);
                        }
                    }
                    break;
                case MusicControlUtils.MSG_DELETE:
                    if (type == 2) {
                        deleteSelected();
                    }
                    break;
            }
            // Every message, known or not, ends in a redraw.
            adapter.notifyDataSetChanged();
        }
    };

    private final OnNotifyListener deviceFiles = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            String path = info.getParams().get("path");
            // Only MEDIA_FILES_LIST notices with error type 0 and a non-empty path add a row.
            if (info.getTopic().endsWith("MEDIA_FILES_LIST") && info.getErrorType() == 0 && !TextUtils.isEmpty(path)) {
                // A path already listed is skipped, so a repeated notice does not add a second
                // row.
                for (FileInfo item : items()) {
                    if (path.equals(item.getPath())) {
                        return;
                    }
                }
                // The regex ignores case, so "/DCIM/1/VID_2.MOV" becomes a video row named
                // "VID_2.MOV". Size 0 and an empty time are stored for these rows.
                items().add(new FileInfo(path.substring(path.lastIndexOf('/') + 1), path,
                        path.matches("(?i).*\\.(mov|mp4|avi)"), 0, "", AppUtils.getCameraType(path), false, 0));
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The type travels in the arguments Bundle, so the framework can rebuild the fragment with it.
     */
    public static AlbumPageFragment newInstance(int type) {
        AlbumPageFragment fragment = new AlbumPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        FrameLayout page = new FrameLayout(getContext());
        ListView listView = new ListView(getContext());
        TextView empty = new TextView(getContext());
        empty.setText(R.string.no_file);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(Color.WHITE);
        page.addView(listView);
        page.addView(empty);
        // ListView shows the empty text while the adapter count is 0 and hides it otherwise.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo info = items().get(position);
                if (selectMode) {
                    // In selection mode a tap only flips the flag kept on the FileInfo. The flag
                    // survives redraws, and deleteSelected reads it.
                    info.setSelected(!info.isSelected);
                    adapter.notifyDataSetChanged();
                } else {
                    open(info);
                }
            }
        });
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                new IntentFilter(MusicControlUtils.ACTION_ALBUM));
        // The device list is requested only when the client is connected at view creation, and a
        // later connect does not trigger it here.
        if (type == 2 && ClientManager.getClient().isConnected()) {
            ClientManager.getClient().registerNotifyListener(deviceFiles);
            // The results come back through deviceFiles, which is registered one line earlier.
            ClientManager.getClient().tryToRequestMediaFiles(
                    MainApplication.getApplication().getDeviceSettingInfo().getCameraType(), null);
        }
        return page;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // Unregistered on every page, including pages that never registered it.
        ClientManager.getClient().unregisterNotifyListener(deviceFiles);
        super.onDestroyView();
    }

    private List<FileInfo> items() {
        MainApplication app = MainApplication.getApplication();
        // Any type other than 0 or 1 reads All_list.
        List<FileInfo> list = type == 0 ? app.snapshot_list : type == 1 ? app.record_list : app.All_list;
        // A null list becomes a fresh empty list on each call that is not stored, so the page
        // shows nothing and rows added to it are not kept.
        return list == null ? new ArrayList<FileInfo>() : list;
    }

    private void deleteSelected() {
        // One FILES_DELETE request goes out per selected file, and nothing is removed until the
        // device answers.
        for (final FileInfo info : items()) {
            if (info.isSelected) {
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FILES_DELETE");
                cmd.setParams("path", info.getPath());
                ClientManager.getClient().tryToPut(cmd, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        // Only a success code removes the file. Other codes leave it listed and
                        // still selected.
                        if (code == Code.SUCCESS) {
                            items().remove(info);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    private void open(FileInfo info) {
        if (type == 0) {
            // The viewer gets every path in the list plus the tapped index, e.g. tapping the third
            // photo sends position 2.
            ArrayList<String> paths = new ArrayList<>();
            for (FileInfo item : items()) {
                paths.add(item.getPath());
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("path_list", paths);
            bundle.putInt("position", paths.indexOf(info.getPath()));
            Intent intent = new Intent(getContext(), GenericActivity.class);
            intent.putExtra("key_fragment_tag", 7);
            intent.putExtra("key_data", bundle);
            startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Device files are opened from the client address on port 8080, with the URL built by
            // AppUtils.formatUrl from address, port and path.
            intent.setDataAndType(Uri.parse(AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath())),
                    info.isVideo() ? "video/*" : "image/*");
            startActivity(Intent.createChooser(intent, info.getName()));
        } else if (info.getPath() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A media-store Uri set by the scan is preferred. Without one, the FileProvider Uri is
            // used, with the same authority as FileUtil.ShareFile.
            intent.setDataAndType(info.getUri() != null ? info.getUri() : FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileProvider", new File(info.getPath())), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, info.getName()));
        }
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public FileInfo getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when items are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built only when none is recycled, and the code below relies on child 0
            // being the check box and child 1 the text.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                CheckBox check = new CheckBox(parent.getContext());
                // A check box that is neither clickable nor focusable lets a tap on the row reach
                // the list's item click listener.
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
                TextView text = new TextView(parent.getContext());
                text.setTextColor(Color.WHITE);
                row.addView(text);
            }
            FileInfo info = getItem(position);
            CheckBox check = (CheckBox) row.getChildAt(0);
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // Set on every bind, since a recycled row keeps the previous item's state.
            check.setChecked(info.isSelected);
            ((TextView) row.getChildAt(1)).setText(info.getName() + "  " + info.getCreateTime());
            return row;
        }
    }
}
