/*
 * Lists photos and videos from the application-wide snapshot_list and record_list in a ViewPager
 * with a matching segment tab bar, plus a third tab driven through MusicControlUtils. Selection
 * lives in each FileInfo's isSelected flag: onClick toggles those flags or selection mode, then
 * calls MusicControlUtils so other parts of the app learn of the change. Deleting runs on a worker
 * thread over the list for the current tab and reports back with PLAY_PROGRESS, PLAY_SUCCESS and
 * PLAY_ERR messages, which show or dismiss a progress dialog. Sharing collects the selected items
 * and fires ACTION_SEND or ACTION_SEND_MULTIPLE choosers, and the third tab offers a card format
 * command sent to the connected device.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.dialog.DeleteDialog;
import com.lanvifen.dialog.SureDialog;
import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.daldanex.adapter.AlbumPagerAdapter;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.ListUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.SafeHandler;
import com.daldanex.view.OnTabSelectListener;
import com.daldanex.view.SegmentTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AlbumListActivity extends AppCompatActivity implements View.OnClickListener, IConstant, Handler.Callback {

    final String tag = getClass().getSimpleName();
    @Bind(R.id.con_back)
    ImageView conBack;
    @Bind(R.id.iv_del)
    ImageView ivDel;
    @Bind(R.id.share_recod)
    ImageView shareRecod;
    @Bind(R.id.sdcard_format)
    ImageView sdcardFormat;
    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;
    @Bind(R.id.st_tab_layout)
    SegmentTabLayout stTabLayout;
    @Bind(R.id.vp_content)
    ViewPager vpContent;
    /**
     * Filled in initView and used both as the adapter's page titles and as the tab bar labels, so
     * it must be set before initAdapter runs.
     */
    String[] mTitles;
    @Bind(R.id.wait_text)
    TextView wait_text;
    /**
     * These six views are looked up in initView rather than bound. The binder still attaches click
     * listeners to them, so their clicks arrive in onClick like the bound ones.
     */
    private TextView text_photo;
    private TextView text_video;
    private ImageView cancel_select;
    private ImageView all_select_photo;
    private ImageView all_select_video;
    private ImageView all_select_dev;
    /**
     * Selection mode flag. It is written only through setSelectSwitchStatus, which also swaps the
     * cancel_select icon and broadcasts the new state.
     */
    boolean isOpen;

    private boolean isRecord;
    AlbumPagerAdapter pagerAdapter;
    /**
     * Taken from the launch intent in initAdapter and handed to the pager adapter.
     */
    boolean isShowAddMusic;
    private SureDialog formatDialog;

    /**
     * Carries the PLAY_* messages that sendMessage posts from the delete worker and from
     * initService; handleMessage acts on them.
     */
    private SafeHandler mHandler = new SafeHandler(this);
    /**
     * Used as Message.what codes. Being final ints set to constants, they can serve as case labels
     * in handleMessage.
     */
    public final int PLAY_PROGRESS = 0;
    public final int PLAY_SUCCESS = 1;
    public final int PLAY_ERR = 2;

    /**
     * Index of the visible page (0, 1 or 2), updated in onPageSelected. onClick reads it and so
     * does the delete worker thread, to pick which list and which actions apply.
     */
    private int currentTab = 0;
    /**
     * Track the select-all toggles for each tab. selectedDev is also forced by cancel_select, and
     * the iv_del handler checks it on tab 2.
     */
    private boolean selectedVideo = false;
    private boolean selectedPhoto = false;
    private boolean selectedDev = false;

    /**
     * Created lazily on the first PLAY_PROGRESS and reused while it is showing.
     */
    private AlertDialog progressDialog;

    String share_pic = "";
    String share_rec = "";
    /**
     * Starts the screen without the isShowAddMusic extra, so initAdapter falls back to true.
     */
    public static void startForResult (Activity activity, int reqCode) {
        Intent selectIntent = new Intent(activity, AlbumListActivity.class);
        activity.startActivityForResult(selectIntent, reqCode);
    }

    /**
     * The flag travels as the isShowAddMusic extra, which initAdapter reads.
     */
    public static void start (Activity activity, boolean isShowAddMusic) {
        Intent selectIntent = new Intent(activity, AlbumListActivity.class);
        selectIntent.putExtra("isShowAddMusic", isShowAddMusic);
        activity.startActivity(selectIntent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_albumlist);
        initPhotoError();
        // Binding must come before initView and initData: initAdapter uses the bound vpContent,
        // stTabLayout, shareRecod and sdcardFormat.
        ButterKnife.bind(this);

        // Order matters: initView loads mTitles and the select views, which initAdapter and its
        // page listener then use.
        initView();
        initData();
        initService();
    }

    private void initService () {
        // The action string is set but setClass makes the intent explicit, so ScanLocationService
        // is started directly with cmd 2000.
        Intent intent = new Intent("com.daldanex.service.scanlocation");
        intent.setClass(AlbumListActivity.this, ScanLocationService.class);
        intent.putExtra("cmd", 2000);
        startService(intent);
        // progressDialog is still null here, so handleMessage dismisses nothing for this message.
        sendMessage(PLAY_SUCCESS);
    }

    /**
     * 初始化控件
     */
    private void initView () {

        mTitles = getResources().getStringArray(R.array.albume_title);
        text_photo = findViewById(R.id.text_photo);
        text_video = findViewById(R.id.text_video);
        cancel_select = findViewById(R.id.cancel_select);
        all_select_photo = findViewById(R.id.select_all_photo);
        all_select_video = findViewById(R.id.select_all_video);
        all_select_dev = findViewById(R.id.select_all_dev);
        // Both labels start as select-all; the select handlers flip them to select_cancel and
        // back.
        text_video.setText(R.string.select_all);
        text_photo.setText(R.string.select_all);
    }

    /**
     * 初始化数据
     */
    private void initData () {
        initAdapter();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter () {
        // Defaults to true when the extra is absent, as with startForResult.
        isShowAddMusic = getIntent().getBooleanExtra("isShowAddMusic", true);
        // The adapter gets the same mTitles array as the tab bar, so tab positions and page
        // positions line up.
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), mTitles, isShowAddMusic);
        vpContent.setAdapter(pagerAdapter);

        stTabLayout.setTabData(mTitles);
        stTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabSelect (int position) {
                // A tap on a tab only moves the pager; the visibility changes happen in
                // onPageSelected, which that move triggers.
                vpContent.setCurrentItem(position);
            }

            @Override public void onTabReselect (int position) {

            }
        });

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                // Shows the select-all control for the new tab and swaps share for format on tab
                // 2. Example: swiping to index 2 shows all_select_dev and sdcardFormat and hides
                // the photo and video select-all icons and shareRecod.
                currentTab = position;

                if (currentTab == 0) {
                    all_select_photo.setVisibility(View.VISIBLE);
                    all_select_video.setVisibility(View.GONE);
                    all_select_dev.setVisibility(View.GONE);
                    shareRecod.setVisibility(View.VISIBLE);
                    sdcardFormat.setVisibility(View.GONE);
                } else if (currentTab == 1) {
                    all_select_photo.setVisibility(View.GONE);
                    all_select_dev.setVisibility(View.GONE);
                    all_select_video.setVisibility(View.VISIBLE);
                    shareRecod.setVisibility(View.VISIBLE);
                    sdcardFormat.setVisibility(View.GONE);
                } else if (currentTab == 2) {
                    all_select_photo.setVisibility(View.GONE);
                    all_select_video.setVisibility(View.GONE);
                    all_select_dev.setVisibility(View.VISIBLE);
                    shareRecod.setVisibility(View.GONE);
                    sdcardFormat.setVisibility(View.VISIBLE);
                }
                // Keeps the tab bar highlight in step when the page changed by swiping rather than
                // by a tab tap.
                stTabLayout.setCurrentTab(position);

            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild the page fragments.
        vpContent.setOffscreenPageLimit(3);
    }

    @OnClick({
            R.id.con_back,
            R.id.cancel_select,
            R.id.iv_del,
            R.id.share_recod,
            R.id.sdcard_format,
            R.id.select_all_photo,
            R.id.select_all_video,
            R.id.select_all_dev,
            R.id.text_photo,
            R.id.text_video
    })
    @Override
    public void onClick (View v) {
        // The click sound plays for every id handled below, back included.
        SoundPoolUtil.getInstance(getApplicationContext()).play(3);
        switch (v.getId()) {
            case R.id.con_back:
                finish();
                break;
            case R.id.cancel_select:
                // When selection mode is on, this leaves it: every icon and label is reset, every
                // photo and video is deselected, the tab 2 selection is cleared through
                // MusicControlUtils, and mode is turned off. Otherwise it only enters selection
                // mode.
                if (isOpen) {
                    text_video.setText(R.string.select_all);
                    text_photo.setText(R.string.select_all);
                    all_select_photo.setImageResource(R.drawable.btn_flych);
                    all_select_video.setImageResource(R.drawable.btn_flych);
                    all_select_dev.setImageResource(R.drawable.btn_flych);
                    cancelSelectPhoto();
                    cancelSelectRecord();
                    MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, false);
                    setSelectSwitchStatus(false);
                    selectedDev = false;
                } else {
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                    selectedDev = true;
                }
                break;
            case R.id.iv_del:
                // Ignores a second tap within 1500 ms.
                if (!AppUtils.isFastDoubleClick(1500)) {
                    // Tab 2 deletion is handed to MusicControlUtils, and only after select_all_dev
                    // or cancel_select has set selectedDev; tabs 0 and 1 go through showDelDialog.
                    if (currentTab == 2) {
                        if (!selectedDev) {
                            ToastUtils.show(R.string.scan_file);
                        } else {
                            MusicControlUtils.getInstance().deleteNotify(this);
                        }
                    } else {
                        showDelDialog();
                    }
                }
                break;
            case R.id.share_recod:
                if (!AppUtils.isFastDoubleClick(1500)) {
                    // Nothing is shared on tab 2; onPageSelected already hides shareRecod there.
                    if (currentTab == 2) {

                    } else {
                        showShare();
                    }
                }
                break;
            case R.id.sdcard_format:
                if (!AppUtils.isFastDoubleClick(1000)) {
                    // Formatting is offered only on tab 2 and only while the application reports
                    // the card present.
                    if (currentTab == 2) {
                        if (MainApplication.getApplication().isSdcardExist()) {
                            showFormatDevice();
                        } else {
                            ToastUtils.showToastShort(getString(R.string.sdcard_offline));
                        }
                    }
                }

                break;
            case R.id.select_all_photo:
                // Both branches leave selection mode on and call changeNotify. Only the flags on
                // snapshot_list items and the label and icon differ. Example: with selectedPhoto
                // false, one tap selects every photo and shows select_cancel, and a second tap
                // clears them again.
                selectedPhoto = !selectedPhoto;
                if (selectedPhoto) {
                    text_photo.setText(R.string.select_cancel);
                    all_select_photo.setImageResource(R.drawable.btn_flych_pre);
                    allSelectPhoto();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                } else {
                    text_photo.setText(R.string.select_all);
                    all_select_photo.setImageResource(R.drawable.btn_flych);
                    cancelSelectPhoto();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                }
                break;
            case R.id.select_all_video:
                selectedVideo = !selectedVideo;
                if (selectedVideo) {
                    text_video.setText(R.string.select_cancel);
                    all_select_video.setImageResource(R.drawable.btn_flych_pre);
                    allSelectRecord();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                } else {
                    text_video.setText(R.string.select_all);
                    all_select_video.setImageResource(R.drawable.btn_flych);
                    cancelSelectRecord();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                }
                break;
            case R.id.select_all_dev:
                // Unlike the photo and video toggles, this touches no shared list; the new state
                // goes to MusicControlUtils through cancelSelectSwitchStatusMsg.
                selectedDev = !selectedDev;
                if (selectedDev) {
                    all_select_dev.setImageResource(R.drawable.btn_flych_pre);
                    MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, true);
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                } else {
                    all_select_dev.setImageResource(R.drawable.btn_flych);
                    MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, false);
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                    break;

                }
                break;
            case R.id.text_photo:
                // Same toggle as select_all_photo, sharing the selectedPhoto flag, but it leaves
                // the icon unchanged.
                selectedPhoto = !selectedPhoto;
                if (selectedPhoto) {
                    text_photo.setText(R.string.select_cancel);
                    allSelectPhoto();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                } else {
                    text_photo.setText(R.string.select_all);
                    cancelSelectPhoto();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                }
                break;
            case R.id.text_video:
                // Same toggle as select_all_video through the shared selectedVideo flag, without
                // changing the icon.
                selectedVideo = !selectedVideo;
                if (selectedVideo) {
                    text_video.setText(R.string.select_cancel);
                    allSelectRecord();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                } else {
                    text_video.setText(R.string.select_all);
                    cancelSelectRecord();
                    setSelectSwitchStatus(true);
                    MusicControlUtils.getInstance().changeNotify(AlbumListActivity.this);
                }
                break;
        }
    }

    /**
     * 显示删除dialog及删除文件
     */
    private void showDelDialog () {
        // When both shared lists are empty there is nothing to delete on either tab.
        if ((ListUtils.isEmpty(MainApplication.getApplication().snapshot_list) &&
                ListUtils.isEmpty(MainApplication.getApplication().record_list))) {
            ToastUtils.show(R.string.no_file);
            return;
        }
        boolean selectedPicsNull = true;
        boolean selectedVideosNull = true;

        // The index of the last selected item in each list is found so that item can be tagged.
        // The worker then sends PLAY_SUCCESS when the path-based pass removes it. Example: with
        // items 1 and 3 of five selected, lastSelectedPics ends at 3 and item 3 is tagged.
        int lastSelectedPics = -1; // 记录最后选中的图片位置
        int lastSelectedVideos = -1; // 记录最后选中的视频位置
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                selectedPicsNull = false;
                lastSelectedPics = i;
            }
        }

        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            if (MainApplication.getApplication().record_list.get(i).isSelected) {
                selectedVideosNull = false;
                lastSelectedVideos = i;
            }
        }

        if (lastSelectedPics != -1) {
            MainApplication.getApplication().snapshot_list.get(lastSelectedPics).setIsLastSelected(true);
        }

        if (lastSelectedVideos != -1) {
            MainApplication.getApplication().record_list.get(lastSelectedVideos).setIsLastSelected(true);
        }
        // The dialog is built only when at least one item in the current tab's list is selected.
        if (currentTab == 0 ? selectedPicsNull : selectedVideosNull) {
            ToastUtils.show(R.string.scan_file);
        } else {
            // The two flags go to the dialog, and the listener receives flags back. Inside the
            // listener those parameters shadow the outer locals of the same names.
            new DeleteDialog(AlbumListActivity.this, selectedPicsNull, selectedVideosNull, new DeleteDialog.DeleteDialogListener() {
                @Override
                public void on_delete_dialog_listener (boolean selectedPicsNull, boolean selectedVideosNull, boolean state, int value) {
                    // Work starts only for a true state; any other answer closes the dialog with
                    // nothing deleted.
                    if (state) {
                        Dbug.i("123456", "progressDialog start");
                        // Posted before the thread starts, so the progress dialog is requested
                        // ahead of any result message from the worker.
                        sendMessage(PLAY_PROGRESS);
                        new Thread(new Runnable() {
                            @Override
                            public void run () {

                                // The tab, not the dialog flags, picks the list: tab 0 deletes
                                // photos, any other tab deletes videos. The check reads currentTab
                                // at run time on the worker thread.
                                if (currentTab == 0) {
                                    if (!selectedPicsNull) {
                                        // The iterator is used so it.remove can drop entries from
                                        // the shared list while walking it.
                                        Iterator<FileInfo> it = MainApplication.getApplication().snapshot_list.iterator();
                                        ArrayList<Uri> snapshotUrilist = new ArrayList<>();
                                        while (it.hasNext()) {
                                            FileInfo fileInfo = it.next();
                                            if (fileInfo.isSelected) {
                                                boolean isDelPicSuccess = false;
                                                // Items with a Uri are only collected and removed
                                                // from the list here; all of them are deleted in one
                                                // batch call after the loop. Items with only a path
                                                // are deleted one at a time.
                                                if (fileInfo.getUri() != null) {
                                                    snapshotUrilist.add(fileInfo.getUri());
                                                    it.remove();
                                                } else {
                                                    isDelPicSuccess = FileUtil.deleteFileWithPath(fileInfo.getPath());
                                                    // Alongside the file itself, the entry is removed
                                                    // from the album; false marks it as a picture, where
                                                    // the video branch passes true.
                                                    FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), false);
                                                    if (isDelPicSuccess) {
                                                        it.remove();
                                                        // 只在删除最后选中的文件后通知完成
                                                        if (fileInfo.isLastSelected) {
                                                            isDelPicSuccess = true;
                                                            if (selectedPicsNull) {
                                                                isDelPicSuccess = true;
                                                            }
                                                            if (isDelPicSuccess) {
                                                                sendMessage(PLAY_SUCCESS);
                                                                MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                                            }
                                                        }
                                                    } else {
                                                        // Each failed path deletion sends PLAY_ERR and
                                                        // leaves that item in the list.
                                                        sendMessage(PLAY_ERR);
                                                    }
                                                }
                                            }
                                        }
                                        if (!snapshotUrilist.isEmpty()) {

                                            // The batch result counts as success when greater than
                                            // zero; zero or less sends PLAY_ERR.
                                            int result = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, snapshotUrilist, false);
                                            if (result > 0) {
                                                sendMessage(PLAY_SUCCESS);
                                                MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                            } else {
                                                sendMessage(PLAY_ERR);
                                            }
                                        }
                                    }
                                } else {
                                    // Mirrors the photo branch on record_list; the only difference
                                    // is the true video flag passed to the delete helpers.
                                    if (!selectedVideosNull) {
                                        Iterator<FileInfo> it = MainApplication.getApplication().record_list.iterator();
                                        ArrayList<Uri> videoUrilist = new ArrayList<>();
                                        while (it.hasNext()) {
                                            FileInfo fileInfo = it.next();
                                            if (fileInfo.isSelected) {
                                                boolean isDelVideoSuccess = false;
                                                if (fileInfo.getUri() != null) {
                                                    videoUrilist.add(fileInfo.getUri());
                                                    it.remove();
                                                } else {
                                                    isDelVideoSuccess = FileUtil.deleteFileWithPath(fileInfo.getPath());
                                                    FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), true);
                                                    if (isDelVideoSuccess) {
                                                        it.remove();
                                                        // 只在删除最后选中的文件后通知完成
                                                        if (fileInfo.isLastSelected) {
                                                            isDelVideoSuccess = true;
                                                            if (selectedVideosNull) {
                                                                isDelVideoSuccess = true;
                                                            }
                                                            if (isDelVideoSuccess) {
                                                                sendMessage(PLAY_SUCCESS);
                                                                MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                                            }
                                                        }
                                                    } else {
                                                        sendMessage(PLAY_ERR);
                                                    }
                                                }
                                            }
                                        }
                                        if (!videoUrilist.isEmpty()) {

                                            int result = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, videoUrilist, true);
                                            if (result > 0) {
                                                sendMessage(PLAY_SUCCESS);
                                                MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                            } else {
                                                sendMessage(PLAY_ERR);
                                            }
                                        }
                                    }
                                }

                            }
                        }).start();
                    }
                }
            }, 0, false).show();
        }
    }

    /**
     * Public so other code can switch selection mode. It stores the flag, shows btn_cancel while
     * on and btn_select while off, then sends the new state through MusicControlUtils.
     */
    public void setSelectSwitchStatus (boolean is_selected) {
        isOpen = is_selected;
        if (isOpen) {
            cancel_select.setImageResource(R.drawable.btn_cancel);
        } else {
            cancel_select.setImageResource(R.drawable.btn_select);
        }
        MusicControlUtils.getInstance().sedSelectSwitchStatusMsg(AlbumListActivity.this, isOpen);
    }

    /**
     * Lets other code read the current selection mode.
     */
    public boolean getSelectSwitchStatus () {
        return isOpen;
    }

    /**
     * 分享
     */
    private void showShare () {
        if ((ListUtils.isEmpty(MainApplication.getApplication().snapshot_list) &&
                ListUtils.isEmpty(MainApplication.getApplication().record_list))) {
            ToastUtils.show(R.string.no_file);
            return;
        }
        // Path items go into the File lists and Uri items into the Uri lists; which of the two a
        // share uses is decided by the Uri flags below.
        ArrayList<File> snapshotlist = new ArrayList<File>();
        ArrayList<File> recordlist = new ArrayList<File>();
        ArrayList<Uri> snapshotUrilist = new ArrayList<Uri>();
        ArrayList<Uri> recordUrilist = new ArrayList<>();
        boolean selectedPicsNull = true;
        boolean selectedVideosNull = true;
        // One flag per list. Once any selected item in a list has a Uri, that list's Uris are
        // used for the share.
        boolean selectedPicsUri = false;
        boolean selectedVideosUri = false;
        // Counts start from every selected item and drop by one for each path item whose file is
        // missing. Example: three selected photos, one with a missing file, leave selectedPicCount
        // at 2.
        int selectedPicCount = 0;
        int selectedVideoCount = 0;
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                selectedPicsNull = false;
                selectedPicCount++;
                FileInfo item = MainApplication.getApplication().snapshot_list.get(i);
                if (item.getUri() != null) {
                    selectedPicsUri = true;
                    if (item.isSelected) {
                        snapshotUrilist.add(item.getUri());
                    }
                } else {
                    File file = new File(MainApplication.getApplication().snapshot_list.get(i).getPath());
                    if (item.isSelected) {
                        // Path items whose file no longer exists are neither counted nor added to
                        // snapshotlist.
                        if (file.exists()) {
                            snapshotlist.add(file);
                        } else {
                            selectedPicCount--;
                        }
                    }
                }

            }
        }
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            if (MainApplication.getApplication().record_list.get(i).isSelected) {
                selectedVideosNull = false;
                selectedVideoCount++;
                FileInfo item = MainApplication.getApplication().record_list.get(i);
                if (item.getUri() != null) {
                    selectedVideosUri = true;
                    if (item.isSelected) {
                        recordUrilist.add(item.getUri());
                    }
                } else {
                    File file = new File(MainApplication.getApplication().record_list.get(i).getPath());
                    if (item.isSelected) {
                        if (file.exists()) {
                            recordlist.add(file);
                        } else {
                            selectedVideoCount--;
                        }
                    }
                }
            }
        }

        // Both lists are checked, but only the current tab's list is shared. If only videos are
        // selected while tab 0 is shown, selectedPicCount is 0 and neither photo branch shares
        // anything.
        if (selectedPicsNull && selectedVideosNull) {
            ToastUtils.show(R.string.scan_file);
        } else {
            if (currentTab == 0) {
                //图片
                if (selectedPicCount == 1) {
                    if (selectedPicsUri) {
                        shareFile(snapshotUrilist.get(0), "image/*");
                    } else {
                        File file = snapshotlist.get(0);
                        shareFile(file, "image/*");
                    }
                } else if (selectedPicCount > 1) {
                    if (selectedPicsUri) {
                        shareMultipleImageUri(snapshotUrilist, "image/jpeg");
                    } else {
                        shareMultipleImage(snapshotlist, "image/jpeg");
                    }
                }
            } else {
                //视频
                if (selectedVideoCount == 1) {
                    if (selectedVideosUri) {
                        shareFile(recordUrilist.get(0), "video/*");
                    } else {
                        File file = recordlist.get(0);
                        String videoType = AppUtils.getFileType(file.getName());
                        shareFile(file, videoType);
                    }
                } else if (selectedVideoCount > 1) {
                    if (selectedVideosUri) {
                        shareMultipleImageUri(recordUrilist, "*/*");
                    } else {
                        shareMultipleImage(recordlist, "*/*");
                    }
                }
            }
        }

    }

    /**
     * 分享多个
     */
    public void shareMultipleImage (ArrayList<File> filelist, String type) {
        // Shares several files in one chooser. Each file gets a FileProvider Uri on API 24 and
        // later, which FileUtil.getMediaStoreUri then turns into the Uri that is shared; earlier
        // versions use a plain file Uri.
        Intent share_intent = new Intent();
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Receivers get read and write access to the Uris for as long as this intent is in use.
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share_intent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        Uri uri = null;
        for (int i = 0; i < filelist.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The FileProvider authority is the package name plus .fileProvider, so it must
                // match the provider declared for this app.
                uri = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(AlbumListActivity.this, getPackageName() + ".fileProvider", filelist.get(i)), filelist.get(i));
            } else {
                uri = Uri.fromFile(filelist.get(i));
            }
            uriList.add(uri);
        }
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        share_intent.setType(type);//设置分享内容的类型
        startActivity(Intent.createChooser(share_intent, "分享到"));
    }

    /**
     * Shares Uris that are already content Uris, so no file conversion is needed.
     */
    public void shareMultipleImageUri (ArrayList<Uri> uriList, String type) {
        Intent share_intent = new Intent();
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share_intent.addCategory(Intent.CATEGORY_DEFAULT);
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        share_intent.setType(type);//设置分享内容的类型
        startActivity(Intent.createChooser(share_intent, "Share"));
    }

    /**
     * Single-file share; the Uri is built the same way as in shareMultipleImage.
     */
    private void shareFile (File file, String type) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(AlbumListActivity.this, getPackageName() + ".fileProvider", file), file);
        } else {
            uri = Uri.fromFile(file);
        }
        imageIntent.setType(type);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(imageIntent, "分享"));
    }

    /**
     * Single-item share for an item that already has a Uri.
     */
    private void shareFile (Uri uri, String type) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        imageIntent.setType(type);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(imageIntent, "Share"));
    }

    /**
     * 解决分享文件异常问题
     */
    private void initPhotoError () {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * The delete worker thread reports through this rather than touching views; handleMessage does
     * the UI work.
     */
    private void sendMessage (int msgID) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgID;
        mHandler.sendMessage(msg);
    }

    /**
     * Handles the PLAY_* codes and returns false for every message.
     */
    @Override
    public boolean handleMessage (Message msg) {
        switch (msg.what) {
            case PLAY_SUCCESS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case PLAY_ERR:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.manage_failed, Toast.LENGTH_SHORT).show();
                break;
            case PLAY_PROGRESS:
                // A new dialog is built only when none is on screen. Example: a second
                // PLAY_PROGRESS while deleting is ignored, but after a dismiss a fresh dialog is
                // created.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = showProgressDialog();
                    progressDialog.show();
                }
                break;
        }
        return false;
    }

    @Override protected void onResume () {
        // A scan message is sent on every return to the screen, before super.onResume.
        MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
        super.onResume();
    }

    @Override protected void onDestroy () {
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled by the user, so only a PLAY_SUCCESS or PLAY_ERR message
     * dismisses it.
     */
    public AlertDialog showProgressDialog () {
        View ll = View.inflate(this, R.layout.dialog_loading, null);
        TextView text = ll.findViewById(R.id.tv_hint);
        text.setText(R.string.deleting_tip);
        return new AlertDialog.Builder(this, R.style.MyDialogStyle).setCancelable(false).setView(ll).create();
    }

    /**
     * These four helpers write isSelected on every item of the shared lists, so the change is seen
     * by all code reading those lists. An empty list is a no-op.
     */
    public void cancelSelectPhoto () {
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(false);
        }
    }

    public void cancelSelectRecord () {
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(false);
        }
    }

    public void allSelectRecord () {
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(true);
        }
    }

    public void allSelectPhoto () {
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden text takes no layout space.
     */
    public void setWaitVisible (boolean is_visible) {
        if (is_visible) {
            wait_text.setVisibility(View.VISIBLE);
        } else {
            wait_text.setVisibility(View.GONE);
        }
    }

    private void showFormatDevice () {
        // The dialog is created once, while formatDialog is still null, and shown on each call.
        if (formatDialog == null) {
            formatDialog = new SureDialog(AlbumListActivity.this, new DeleteDialog.DeleteDialogListener() {
                @Override
                public void on_delete_dialog_listener (boolean selectedPicsNull, boolean selectedVideosNull, boolean state, int value) {
                    // 点击确定
                    if (state) {
                        // The format request is sent only after confirmation. A response of 1
                        // counts as success; any other value shows the failure toast.
                        ClientManager.getClient().tryToFormatTFCard(new SendResponse() {
                            @Override public void onResponse (Integer integer) {
                                if (integer != 1) {
                                    ToastUtils.showToastShort(getString(R.string.manage_failed));
                                }
                            }
                        });
                    }
                }
            }, 0);
            // Title and background are set once, when the dialog is created, and kept for later
            // shows.
            formatDialog.setTitle(getString(R.string.format_sdcard));
            formatDialog.setBackground(false);
        }
        formatDialog.show();
    }
}
