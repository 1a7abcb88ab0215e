/*
 * Connects HDGPSManualCtrlActivity's view fields and click handlers to its layout through
 * ButterKnife. bind looks up each layout id in source with finder.findRequiredView. Where the
 * field has a narrower type, it casts the view with castView. It stores the view on target and,
 * for clickable controls, attaches a DebouncingOnClickListener that calls a method on target. Many
 * controls share target.onClick, which receives the clicked view; the rest call their own handler.
 * unbind only reverses the field assignments by nulling them.
 */
package com.lanvifen.rxdrone;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;

/**
 * The type bound lets this binder serve HDGPSManualCtrlActivity or any subclass; because it writes
 * fields and calls methods on target directly, none of them can be private.
 */
public class HDGPSManualCtrlActivity$$ViewBinder<T extends HDGPSManualCtrlActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup, so each listener must be attached right after its
    // own findRequiredView and before the next lookup overwrites view.
    View view;
    // Stored without castView, so the target field must accept a plain View; giving the field a
    // subclass type would need a castView call here.
    view = finder.findRequiredView(source, R.id.view_bottom, "field 'view_bottom'");
    target.view_bottom = view;
    // A description naming both a field and a method marks a view that is stored on target and
    // also clickable.
    view = finder.findRequiredView(source, R.id.con_stab, "field 'con_stab' and method 'onClick'");
    // castView fails with this description if the layout uses an unrelated widget class. For
    // example, a Button in this slot passes because Button extends TextView, but an ImageView
    // would fail.
    target.con_stab = (TextView) finder.castView(view, R.id.con_stab, "field 'con_stab'");
    // DebouncingOnClickListener drops further clicks on any such listener until the main thread
    // runs its pending re-enable, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The shared onClick receives the clicked view, which is the only thing that separates
        // this control from the others routed to the same method.
        target.onClick(p0);
      }
    });
    // The layout id toolbar_gps and the field toolbar_function_t have different names, so renaming
    // one does not touch the other; both the id and the assignment must stay in step.
    view = finder.findRequiredView(source, R.id.toolbar_gps, "field 'toolbar_function_t'");
    target.toolbar_function_t = (LinearLayout) finder.castView(view, R.id.toolbar_gps, "field 'toolbar_function_t'");
    // Another view stored uncast, so its field must be typed to accept a plain View.
    view = finder.findRequiredView(source, R.id.toolbar_function_b, "field 'toolbar_function_b'");
    target.toolbar_function_b = view;
    // relative_function is kept as a plain View yet still receives clicks, so any view type can
    // forward to onClick.
    view = finder.findRequiredView(source, R.id.relative_function, "field 'relative_function' and method 'onClick'");
    target.relative_function = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern as relative_function: plain View field plus a forward to the shared onClick.
    view = finder.findRequiredView(source, R.id.relative_speed, "field 'relative_speed' and method 'onClick'");
    target.relative_speed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View and routed to onClick, like the two relative_ views before it.
    view = finder.findRequiredView(source, R.id.relative_music, "field 'relative_music' and method 'onClick'");
    target.relative_music = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // total_time and current_time are display-only; they get a field but no listener.
    view = finder.findRequiredView(source, R.id.total_time, "field 'total_time'");
    target.total_time = (TextView) finder.castView(view, R.id.total_time, "field 'total_time'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
    target.current_time = (TextView) finder.castView(view, R.id.current_time, "field 'current_time'");
    // con_takeparam and con_takevparam, bound a few lines apart, both go to onClick, which must
    // tell them apart by view.
    view = finder.findRequiredView(source, R.id.con_takeparam, "field 'con_takeparam' and method 'onClick'");
    target.con_takeparam = (TextView) finder.castView(view, R.id.con_takeparam, "field 'con_takeparam'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // con_stop calls target.stop instead of onClick, so its clicks never pass through the shared
    // dispatcher.
    view = finder.findRequiredView(source, R.id.con_stop, "field 'con_stop' and method 'stop'");
    target.con_stop = (TextView) finder.castView(view, R.id.con_stop, "field 'con_stop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_takevparam, "field 'con_takevparam' and method 'onClick'");
    target.con_takevparam = (TextView) finder.castView(view, R.id.con_takevparam, "field 'con_takevparam'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // scale_num and gps_drawline_touch are bound without listeners; gps_drawline_touch is stored
    // uncast.
    view = finder.findRequiredView(source, R.id.scale_num, "field 'scale_num'");
    target.scale_num = (TextView) finder.castView(view, R.id.scale_num, "field 'scale_num'");
    view = finder.findRequiredView(source, R.id.gps_drawline_touch, "field 'gps_drawline_touch'");
    target.gps_drawline_touch = view;
    // RelativeLayout cast: the layout must declare this id as a RelativeLayout or a subclass of
    // it.
    view = finder.findRequiredView(source, R.id.relativelayout_small, "field 'relativelayout_small'");
    target.relativelayout_small = (RelativeLayout) finder.castView(view, R.id.relativelayout_small, "field 'relativelayout_small'");
    // gps_yun_pitch is cast to the custom VerticalSeekBar, so the layout has to use that exact
    // widget class or a subclass of it for this id.
    view = finder.findRequiredView(source, R.id.gps_yun_pitch, "field 'gps_yun_pitch'");
    target.gps_yun_pitch = (VerticalSeekBar) finder.castView(view, R.id.gps_yun_pitch, "field 'gps_yun_pitch'");
    // gps_yun_down and gps_yun_up are separate ImageViews that both forward to onClick.
    view = finder.findRequiredView(source, R.id.gps_yun_down, "field 'gps_yun_down' and method 'onClick'");
    target.gps_yun_down = (ImageView) finder.castView(view, R.id.gps_yun_down, "field 'gps_yun_down'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gps_yun_up, "field 'gps_yun_up' and method 'onClick'");
    target.gps_yun_up = (ImageView) finder.castView(view, R.id.gps_yun_up, "field 'gps_yun_up'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // waypoint_layout is a container kept only as a field; its three TextView children below are
    // each clickable.
    view = finder.findRequiredView(source, R.id.waypoint_layout, "field 'waypoint_layout'");
    target.waypoint_layout = (LinearLayout) finder.castView(view, R.id.waypoint_layout, "field 'waypoint_layout'");
    view = finder.findRequiredView(source, R.id.waypoint_time, "field 'waypoint_time' and method 'onClick'");
    target.waypoint_time = (TextView) finder.castView(view, R.id.waypoint_time, "field 'waypoint_time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The id and field are both spelled waypoint_heigt; any rename has to change the layout id,
    // the field and this description together.
    view = finder.findRequiredView(source, R.id.waypoint_heigt, "field 'waypoint_heigt' and method 'onClick'");
    target.waypoint_heigt = (TextView) finder.castView(view, R.id.waypoint_heigt, "field 'waypoint_heigt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.waypoint_speed, "field 'waypoint_speed' and method 'onClick'");
    target.waypoint_speed = (TextView) finder.castView(view, R.id.waypoint_speed, "field 'waypoint_speed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id body_follow feeds field body_followgps; the face_follow and palm_follow ids below follow
    // the same id-to-field naming shift.
    view = finder.findRequiredView(source, R.id.body_follow, "field 'body_followgps' and method 'onClick'");
    target.body_followgps = (ImageView) finder.castView(view, R.id.body_follow, "field 'body_followgps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.face_follow, "field 'face_followgps' and method 'onClick'");
    target.face_followgps = (ImageView) finder.castView(view, R.id.face_follow, "field 'face_followgps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // palm_follow here is a layout id for field palm_followgps; a separate id, con_palm_follow, is
    // bound later to a field named palm_follow.
    view = finder.findRequiredView(source, R.id.palm_follow, "field 'palm_followgps' and method 'onClick'");
    target.palm_followgps = (ImageView) finder.castView(view, R.id.palm_follow, "field 'palm_followgps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // gps_follow is both the id and the field name here, unlike its three neighbours.
    view = finder.findRequiredView(source, R.id.gps_follow, "field 'gps_follow' and method 'onClick'");
    target.gps_follow = (ImageView) finder.castView(view, R.id.gps_follow, "field 'gps_follow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // gps_views and dl_offline are cast to Button; map_big, between them, is a RelativeLayout with
    // no listener.
    view = finder.findRequiredView(source, R.id.gps_views, "field 'gps_views' and method 'onClick'");
    target.gps_views = (Button) finder.castView(view, R.id.gps_views, "field 'gps_views'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.map_big, "field 'map_big'");
    target.map_big = (RelativeLayout) finder.castView(view, R.id.map_big, "field 'map_big'");
    view = finder.findRequiredView(source, R.id.dl_offline, "field 'dl_offline' and method 'onClick'");
    target.dl_offline = (Button) finder.castView(view, R.id.dl_offline, "field 'dl_offline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id con_follow_gps_menu goes to field follow_gps, while id con_follow_gps (two lookups later)
    // goes to a field of the same name; the two are different views.
    view = finder.findRequiredView(source, R.id.con_follow_gps_menu, "field 'follow_gps'");
    target.follow_gps = (LinearLayout) finder.castView(view, R.id.con_follow_gps_menu, "field 'follow_gps'");
    view = finder.findRequiredView(source, R.id.send_gps_point, "field 'send_gps_point'");
    target.send_gps_point = (LinearLayout) finder.castView(view, R.id.send_gps_point, "field 'send_gps_point'");
    // con_follow_gps, con_lock and con_rthome are ImageViews that all share onClick.
    view = finder.findRequiredView(source, R.id.con_follow_gps, "field 'con_follow_gps' and method 'onClick'");
    target.con_follow_gps = (ImageView) finder.castView(view, R.id.con_follow_gps, "field 'con_follow_gps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_lock, "field 'con_lock' and method 'onClick'");
    target.con_lock = (ImageView) finder.castView(view, R.id.con_lock, "field 'con_lock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_rthome, "field 'con_rthome' and method 'onClick'");
    target.con_rthome = (ImageView) finder.castView(view, R.id.con_rthome, "field 'con_rthome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id back_gps is stored as con_backc with type ImageButton, and its clicks call target.back,
    // not onClick.
    view = finder.findRequiredView(source, R.id.back_gps, "field 'con_backc' and method 'back'");
    target.con_backc = (ImageButton) finder.castView(view, R.id.back_gps, "field 'con_backc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    // Id con_pip_gps feeds field con_fix and calls openFix, so the id, field and method have three
    // unrelated names.
    view = finder.findRequiredView(source, R.id.con_pip_gps, "field 'con_fix' and method 'openFix'");
    target.con_fix = (ImageView) finder.castView(view, R.id.con_pip_gps, "field 'con_fix'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFix(p0);
      }
    });
    // The field and the handler are both named calibration; Java keeps fields and methods in
    // separate namespaces, so target.calibration and target.calibration(p0) do not clash.
    view = finder.findRequiredView(source, R.id.con_calibration_gps, "field 'calibration' and method 'calibration'");
    target.calibration = (ImageButton) finder.castView(view, R.id.con_calibration_gps, "field 'calibration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calibration(p0);
      }
    });
    // The four btn_*_gps ImageViews from here down all share onClick.
    view = finder.findRequiredView(source, R.id.btn_deleteall_gps, "field 'btn_deleteall_gps' and method 'onClick'");
    target.btn_deleteall_gps = (ImageView) finder.castView(view, R.id.btn_deleteall_gps, "field 'btn_deleteall_gps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_uploadmission_gps, "field 'btn_uploadmission_gps' and method 'onClick'");
    target.btn_uploadmission_gps = (ImageView) finder.castView(view, R.id.btn_uploadmission_gps, "field 'btn_uploadmission_gps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_navigeta_gps, "field 'btn_navigeta_gps' and method 'onClick'");
    target.btn_navigeta_gps = (ImageView) finder.castView(view, R.id.btn_navigeta_gps, "field 'btn_navigeta_gps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_location_gps, "field 'btn_location_gps' and method 'onClick'");
    target.btn_location_gps = (ImageView) finder.castView(view, R.id.btn_location_gps, "field 'btn_location_gps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_voltage and btn_satellite are RelativeLayouts kept as fields only; despite the btn_
    // prefix they receive no listener from this binder.
    view = finder.findRequiredView(source, R.id.btn_voltage, "field 'btn_voltage'");
    target.btn_voltage = (RelativeLayout) finder.castView(view, R.id.btn_voltage, "field 'btn_voltage'");
    view = finder.findRequiredView(source, R.id.text_voltage, "field 'text_voltage'");
    target.text_voltage = (TextView) finder.castView(view, R.id.text_voltage, "field 'text_voltage'");
    view = finder.findRequiredView(source, R.id.btn_satellite, "field 'btn_satellite'");
    target.btn_satellite = (RelativeLayout) finder.castView(view, R.id.btn_satellite, "field 'btn_satellite'");
    // The id text_satelite and the fields text_satelite and text_satelite_g use the spelling as
    // written; they must match the layout exactly.
    view = finder.findRequiredView(source, R.id.text_satelite, "field 'text_satelite'");
    target.text_satelite = (TextView) finder.castView(view, R.id.text_satelite, "field 'text_satelite'");
    view = finder.findRequiredView(source, R.id.text_satelite_g, "field 'text_satelite_g'");
    target.text_satelite_g = (TextView) finder.castView(view, R.id.text_satelite_g, "field 'text_satelite_g'");
    view = finder.findRequiredView(source, R.id.text_angle, "field 'text_angle'");
    target.text_angle = (TextView) finder.castView(view, R.id.text_angle, "field 'text_angle'");
    // text_distance, text_altitude_h and text_velocity_v are TextViews that also take clicks
    // through onClick.
    view = finder.findRequiredView(source, R.id.text_distance, "field 'text_distance' and method 'onClick'");
    target.text_distance = (TextView) finder.castView(view, R.id.text_distance, "field 'text_distance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id text_altitude_h maps to the camel-case field text_altitudeH, and text_velocity_v maps to
    // text_velocityV below.
    view = finder.findRequiredView(source, R.id.text_altitude_h, "field 'text_altitudeH' and method 'onClick'");
    target.text_altitudeH = (TextView) finder.castView(view, R.id.text_altitude_h, "field 'text_altitudeH'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_velocity_v, "field 'text_velocityV' and method 'onClick'");
    target.text_velocityV = (TextView) finder.castView(view, R.id.text_velocity_v, "field 'text_velocityV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // text_s, text_v, text_r and text_p are display-only TextViews.
    view = finder.findRequiredView(source, R.id.text_s, "field 'text_s'");
    target.text_s = (TextView) finder.castView(view, R.id.text_s, "field 'text_s'");
    view = finder.findRequiredView(source, R.id.text_v, "field 'text_v'");
    target.text_v = (TextView) finder.castView(view, R.id.text_v, "field 'text_v'");
    view = finder.findRequiredView(source, R.id.text_r, "field 'text_r'");
    target.text_r = (TextView) finder.castView(view, R.id.text_r, "field 'text_r'");
    view = finder.findRequiredView(source, R.id.text_p, "field 'text_p'");
    target.text_p = (TextView) finder.castView(view, R.id.text_p, "field 'text_p'");
    // text_gps_mode is both displayed and clickable through onClick.
    view = finder.findRequiredView(source, R.id.text_gps_mode, "field 'text_gps_mode' and method 'onClick'");
    target.text_gps_mode = (TextView) finder.castView(view, R.id.text_gps_mode, "field 'text_gps_mode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // waitting is kept as a field only; RecordingCallbackListener later hides it on a failed
    // recording.
    view = finder.findRequiredView(source, R.id.waitting, "field 'waitting'");
    target.waitting = (TextView) finder.castView(view, R.id.waitting, "field 'waitting'");
    // Id tv_music_name maps to tvMusicName and iv_music_del maps to ivMusicDel; both route to
    // onClick.
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName' and method 'onClick'");
    target.tvMusicName = (TextView) finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_music_del, "field 'ivMusicDel' and method 'onClick'");
    target.ivMusicDel = (ImageView) finder.castView(view, R.id.iv_music_del, "field 'ivMusicDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ptz_layout, hd_ac and video_layout are containers with no listeners.
    view = finder.findRequiredView(source, R.id.ptz_layout, "field 'ptz_layout'");
    target.ptz_layout = (RelativeLayout) finder.castView(view, R.id.ptz_layout, "field 'ptz_layout'");
    // tranRudder must be a TranRockerBgView in the layout, or the castView call fails.
    view = finder.findRequiredView(source, R.id.tranRudder, "field 'tranRudder'");
    target.tranRudder = (TranRockerBgView) finder.castView(view, R.id.tranRudder, "field 'tranRudder'");
    view = finder.findRequiredView(source, R.id.hd_ac, "field 'hd_ac'");
    target.hd_ac = (RelativeLayout) finder.castView(view, R.id.hd_ac, "field 'hd_ac'");
    view = finder.findRequiredView(source, R.id.video_layout, "field 'video_layout'");
    target.video_layout = (LinearLayout) finder.castView(view, R.id.video_layout, "field 'video_layout'");
    // con_drawline calls target.drawline with the clicked view.
    view = finder.findRequiredView(source, R.id.con_drawline, "field 'con_drawline' and method 'drawline'");
    target.con_drawline = (ImageView) finder.castView(view, R.id.con_drawline, "field 'con_drawline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.drawline(p0);
      }
    });
    // Id con_palm_follow feeds field palm_follow and calls setPalmFollow; this is a different view
    // from the one in palm_followgps.
    view = finder.findRequiredView(source, R.id.con_palm_follow, "field 'palm_follow' and method 'setPalmFollow'");
    target.palm_follow = (ImageView) finder.castView(view, R.id.con_palm_follow, "field 'palm_follow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPalmFollow(p0);
      }
    });
    // tvRecTime, record_flag and rl_rec_time are bound as fields only.
    view = finder.findRequiredView(source, R.id.tvRecTime, "field 'tvRecTime'");
    target.tvRecTime = (TextView) finder.castView(view, R.id.tvRecTime, "field 'tvRecTime'");
    view = finder.findRequiredView(source, R.id.record_flag, "field 'record_flag'");
    target.record_flag = (ImageView) finder.castView(view, R.id.record_flag, "field 'record_flag'");
    view = finder.findRequiredView(source, R.id.rl_rec_time, "field 'rl_rec_time'");
    target.rl_rec_time = (RelativeLayout) finder.castView(view, R.id.rl_rec_time, "field 'rl_rec_time'");
    // Id con_zhongli is stored as manualBtn but still forwards to the shared onClick.
    view = finder.findRequiredView(source, R.id.con_zhongli, "field 'manualBtn' and method 'onClick'");
    target.manualBtn = (ImageView) finder.castView(view, R.id.con_zhongli, "field 'manualBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // manualView and motionView are cast to the custom ManualView and MotionView classes, so the
    // layout must declare exactly those types or their subclasses.
    view = finder.findRequiredView(source, R.id.manualView, "field 'manualView'");
    target.manualView = (ManualView) finder.castView(view, R.id.manualView, "field 'manualView'");
    view = finder.findRequiredView(source, R.id.motionView, "field 'motionView'");
    target.motionView = (MotionView) finder.castView(view, R.id.motionView, "field 'motionView'");
    // From con_takeoff onward, several controls call their own handler: takeoff, openPalmVideo,
    // chooseMode, land, rockercon and changeFix.
    view = finder.findRequiredView(source, R.id.con_takeoff, "field 'con_takeoff' and method 'takeoff'");
    target.con_takeoff = (ImageView) finder.castView(view, R.id.con_takeoff, "field 'con_takeoff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeoff(p0);
      }
    });
    // Id con_palm is stored as open_palmVideo and calls openPalmVideo.
    view = finder.findRequiredView(source, R.id.con_palm, "field 'open_palmVideo' and method 'openPalmVideo'");
    target.open_palmVideo = (ImageView) finder.castView(view, R.id.con_palm, "field 'open_palmVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPalmVideo(p0);
      }
    });
    // Id con_face calls chooseMode rather than onClick.
    view = finder.findRequiredView(source, R.id.con_face, "field 'con_face' and method 'chooseMode'");
    target.con_face = (ImageView) finder.castView(view, R.id.con_face, "field 'con_face'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_file, "field 'con_file' and method 'onClick'");
    target.con_file = (ImageView) finder.castView(view, R.id.con_file, "field 'con_file'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_land, "field 'con_land' and method 'land'");
    target.con_land = (ImageView) finder.castView(view, R.id.con_land, "field 'con_land'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.land(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_rockercon, "field 'con_rockercon' and method 'rockercon'");
    target.con_rockercon = (ImageView) finder.castView(view, R.id.con_rockercon, "field 'con_rockercon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rockercon(p0);
      }
    });
    // change_fix is cast to Button while its neighbours are ImageViews; changing the widget in the
    // layout means changing this cast and the field type together.
    view = finder.findRequiredView(source, R.id.change_fix, "field 'change_fix' and method 'changeFix'");
    target.change_fix = (Button) finder.castView(view, R.id.change_fix, "field 'change_fix'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeFix(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_body, "field 'con_body' and method 'onClick'");
    target.con_body = (ImageView) finder.castView(view, R.id.con_body, "field 'con_body'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id con_takephoto feeds takephoto and calls takePhoto; id con_video, below, feeds takevideo
    // and calls takeVideo.
    view = finder.findRequiredView(source, R.id.con_takephoto, "field 'takephoto' and method 'takePhoto'");
    target.takephoto = (ImageView) finder.castView(view, R.id.con_takephoto, "field 'takephoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_video, "field 'takevideo' and method 'takeVideo'");
    target.takevideo = (ImageView) finder.castView(view, R.id.con_video, "field 'takevideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeVideo(p0);
      }
    });
    // Id layout_video_small maps to field video_layout_small, with the words in a different order.
    view = finder.findRequiredView(source, R.id.layout_video_small, "field 'video_layout_small'");
    target.video_layout_small = (LinearLayout) finder.castView(view, R.id.layout_video_small, "field 'video_layout_small'");
    // Id con_ll_trim feeds ll_trim; the four trim_N ids that follow each feed a MicroTrimView
    // field trimN.
    view = finder.findRequiredView(source, R.id.con_ll_trim, "field 'll_trim'");
    target.ll_trim = (RelativeLayout) finder.castView(view, R.id.con_ll_trim, "field 'll_trim'");
    view = finder.findRequiredView(source, R.id.trim_1, "field 'trim1'");
    target.trim1 = (MicroTrimView) finder.castView(view, R.id.trim_1, "field 'trim1'");
    view = finder.findRequiredView(source, R.id.trim_2, "field 'trim2'");
    target.trim2 = (MicroTrimView) finder.castView(view, R.id.trim_2, "field 'trim2'");
    view = finder.findRequiredView(source, R.id.trim_3, "field 'trim3'");
    target.trim3 = (MicroTrimView) finder.castView(view, R.id.trim_3, "field 'trim3'");
    view = finder.findRequiredView(source, R.id.trim_4, "field 'trim4'");
    target.trim4 = (MicroTrimView) finder.castView(view, R.id.trim_4, "field 'trim4'");
    // Id con_speed is stored as btn_speed but cast to TextView and given no listener.
    view = finder.findRequiredView(source, R.id.con_speed, "field 'btn_speed'");
    target.btn_speed = (TextView) finder.castView(view, R.id.con_speed, "field 'btn_speed'");
    view = finder.findRequiredView(source, R.id.gps_speed_text, "field 'gps_speed_text'");
    target.gps_speed_text = (TextView) finder.castView(view, R.id.gps_speed_text, "field 'gps_speed_text'");
    view = finder.findRequiredView(source, R.id.gps_fly, "field 'gps_fly'");
    target.gps_fly = (ImageView) finder.castView(view, R.id.gps_fly, "field 'gps_fly'");
    view = finder.findRequiredView(source, R.id.gps_fly_text, "field 'gps_fly_text'");
    target.gps_fly_text = (TextView) finder.castView(view, R.id.gps_fly_text, "field 'gps_fly_text'");
    // Id con_roll feeds rollView and calls roll.
    view = finder.findRequiredView(source, R.id.con_roll, "field 'rollView' and method 'roll'");
    target.rollView = (ImageView) finder.castView(view, R.id.con_roll, "field 'rollView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roll(p0);
      }
    });
    // con_return calls target.retrun, spelled as written; that method name has to stay in step
    // with the activity.
    view = finder.findRequiredView(source, R.id.con_return, "field 'con_return' and method 'retrun'");
    target.con_return = (ImageView) finder.castView(view, R.id.con_return, "field 'con_return'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrun(p0);
      }
    });
    // Id ctrl_progressbar maps to mLoadingView, and id hd_con_time, bound next, maps to an
    // ImageView field named tv_time.
    view = finder.findRequiredView(source, R.id.ctrl_progressbar, "field 'mLoadingView'");
    target.mLoadingView = (ProgressBar) finder.castView(view, R.id.ctrl_progressbar, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.hd_con_time, "field 'tv_time'");
    target.tv_time = (ImageView) finder.castView(view, R.id.hd_con_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.gesture_thum, "field 'gesture_thum'");
    target.gesture_thum = (ImageView) finder.castView(view, R.id.gesture_thum, "field 'gesture_thum'");
    // con_panorama forwards to onClick.
    view = finder.findRequiredView(source, R.id.con_panorama, "field 'con_panorama' and method 'onClick'");
    target.con_panorama = (ImageView) finder.castView(view, R.id.con_panorama, "field 'con_panorama'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // con_menu calls setMenu.
    view = finder.findRequiredView(source, R.id.con_menu, "field 'con_menu' and method 'setMenu'");
    target.con_menu = (ImageView) finder.castView(view, R.id.con_menu, "field 'con_menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMenu(p0);
      }
    });
    // Id con_return_control is stored as return_control and shares onClick.
    view = finder.findRequiredView(source, R.id.con_return_control, "field 'return_control' and method 'onClick'");
    target.return_control = (ImageView) finder.castView(view, R.id.con_return_control, "field 'return_control'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_music_select, "field 'con_music_select' and method 'onClick'");
    target.con_music_select = (ImageView) finder.castView(view, R.id.con_music_select, "field 'con_music_select'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on, views get no field and only a listener, so nothing in the activity or in
    // unbind keeps a reference to them.
    view = finder.findRequiredView(source, R.id.hd_con_vga, "method 'switchCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera(p0);
      }
    });
    // con_take calls takePV, a handler separate from takePhoto and takeVideo.
    view = finder.findRequiredView(source, R.id.con_take, "method 'takePV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePV(p0);
      }
    });
    // The remaining btn_*_gps controls and gps_setting get no field but still go through the
    // shared onClick.
    view = finder.findRequiredView(source, R.id.btn_delet_gps, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_draw_gps, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_edit_gps, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sendmission_gps, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gps_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.view_bottom = null;
    target.con_stab = null;
    target.toolbar_function_t = null;
    target.toolbar_function_b = null;
    target.relative_function = null;
    target.relative_speed = null;
    target.relative_music = null;
    target.total_time = null;
    target.current_time = null;
    target.con_takeparam = null;
    target.con_stop = null;
    target.con_takevparam = null;
    target.scale_num = null;
    target.gps_drawline_touch = null;
    target.relativelayout_small = null;
    target.gps_yun_pitch = null;
    target.gps_yun_down = null;
    target.gps_yun_up = null;
    target.waypoint_layout = null;
    target.waypoint_time = null;
    target.waypoint_heigt = null;
    target.waypoint_speed = null;
    target.body_followgps = null;
    target.face_followgps = null;
    target.palm_followgps = null;
    target.gps_follow = null;
    target.gps_views = null;
    target.map_big = null;
    target.dl_offline = null;
    target.follow_gps = null;
    target.send_gps_point = null;
    target.con_follow_gps = null;
    target.con_lock = null;
    target.con_rthome = null;
    target.con_backc = null;
    target.con_fix = null;
    target.calibration = null;
    target.btn_deleteall_gps = null;
    target.btn_uploadmission_gps = null;
    target.btn_navigeta_gps = null;
    target.btn_location_gps = null;
    target.btn_voltage = null;
    target.text_voltage = null;
    target.btn_satellite = null;
    target.text_satelite = null;
    target.text_satelite_g = null;
    target.text_angle = null;
    target.text_distance = null;
    target.text_altitudeH = null;
    target.text_velocityV = null;
    target.text_s = null;
    target.text_v = null;
    target.text_r = null;
    target.text_p = null;
    target.text_gps_mode = null;
    target.waitting = null;
    target.tvMusicName = null;
    target.ivMusicDel = null;
    target.ptz_layout = null;
    target.tranRudder = null;
    target.hd_ac = null;
    target.video_layout = null;
    target.con_drawline = null;
    target.palm_follow = null;
    target.tvRecTime = null;
    target.record_flag = null;
    target.rl_rec_time = null;
    target.manualBtn = null;
    target.manualView = null;
    target.motionView = null;
    target.con_takeoff = null;
    target.open_palmVideo = null;
    target.con_face = null;
    target.con_file = null;
    target.con_land = null;
    target.con_rockercon = null;
    target.change_fix = null;
    target.con_body = null;
    target.takephoto = null;
    target.takevideo = null;
    target.video_layout_small = null;
    target.ll_trim = null;
    target.trim1 = null;
    target.trim2 = null;
    target.trim3 = null;
    target.trim4 = null;
    target.btn_speed = null;
    target.gps_speed_text = null;
    target.gps_fly = null;
    target.gps_fly_text = null;
    target.rollView = null;
    target.con_return = null;
    target.mLoadingView = null;
    target.tv_time = null;
    target.gesture_thum = null;
    target.con_panorama = null;
    target.con_menu = null;
    target.return_control = null;
    // Last field cleared, matching the last field assigned in bind; the field-less views bound
    // after it need no entry.
    target.con_music_select = null;
  }
}
