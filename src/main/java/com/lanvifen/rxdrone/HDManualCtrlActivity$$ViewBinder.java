/*
 * Connects HDManualCtrlActivity's layout to its view fields and click handlers through
 * ButterKnife. bind looks up each view id from source in a fixed order and stores the view on the
 * target, cast to the field's declared type. For the interactive ids it also attaches a
 * DebouncingOnClickListener that forwards the tap to a method on the target. unbind undoes only
 * the field assignments, setting each one back to null. Every listener made here captures the same
 * target, so all taps are delivered to that one activity instance.
 */
package com.lanvifen.rxdrone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The bound on T lets this binder serve HDManualCtrlActivity or any subclass, since every field
 * and method used below is reached through that bound.
 */
public class HDManualCtrlActivity$$ViewBinder<T extends com.lanvifen.rxdrone.HDManualCtrlActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Every lookup uses findRequiredView, so an id absent from source's hierarchy makes
    // ButterKnife throw with the quoted description in its message. Fields assigned before that
    // point stay set, and later ones are left untouched. The single local view is reused for each
    // id, so each setOnClickListener call must come right after its own lookup, before the next
    // lookup overwrites view.
    View view;
    view = finder.findRequiredView(source, R.id.view_bottom, "field 'view_bottom'");
    // view_bottom and the three toolbar_function fields are assigned without castView, which
    // compiles only because those fields accept a plain View. Giving any of them a narrower type
    // would need a castView call like the ones below.
    target.view_bottom = view;
    view = finder.findRequiredView(source, R.id.toolbar_function_t, "field 'toolbar_function_t'");
    target.toolbar_function_t = view;
    view = finder.findRequiredView(source, R.id.toolbar_function_b, "field 'toolbar_function_b'");
    target.toolbar_function_b = view;
    view = finder.findRequiredView(source, R.id.toolbar_function_music, "field 'toolbar_function_music'");
    target.toolbar_function_music = view;
    view = finder.findRequiredView(source, R.id.linear_take, "field 'linear_take'");
    // From here each found view goes through castView into a typed field. If a layout change makes
    // the widget class disagree with the field's type, the mismatch surfaces as a
    // ClassCastException during bind rather than at first use of the field.
    target.linear_take = finder.castView(view, R.id.linear_take, "field 'linear_take'");
    view = finder.findRequiredView(source, R.id.linear_bottom, "field 'linear_bottom'");
    target.linear_bottom = finder.castView(view, R.id.linear_bottom, "field 'linear_bottom'");
    // The description names both the field and onClick because this id feeds both. Many ids below
    // are routed to that same onClick, including con_takeparam, con_panorama, con_face, con_file,
    // con_body, con_rotate and con_filter.
    view = finder.findRequiredView(source, R.id.con_big, "field 'con_big' and method 'onClick'");
    target.con_big = finder.castView(view, R.id.con_big, "field 'con_big'");
    // ButterKnife's DebouncingOnClickListener drops a click while an earlier click from any
    // debounced view is still pending. Its enable flag is static and is re-enabled by a runnable
    // posted to the clicked view, so of two buttons tapped before that runnable runs, only the
    // first handler is called.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // The shared onClick receives the tapped view as p0. That is the only value passed here
          // that tells its many sources apart, so a new id routed to onClick has to be recognised
          // there from p0.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.gps_big_pitch, "field 'gps_big_pitch'");
    target.gps_big_pitch = finder.castView(view, R.id.gps_big_pitch, "field 'gps_big_pitch'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'total_time'");
    target.total_time = finder.castView(view, R.id.total_time, "field 'total_time'");
    view = finder.findRequiredView(source, R.id.con_takeparam, "field 'con_takeparam' and method 'onClick'");
    target.con_takeparam = finder.castView(view, R.id.con_takeparam, "field 'con_takeparam'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_takeparam1, "field 'con_takeparam1' and method 'onClick'");
    target.con_takeparam1 = finder.castView(view, R.id.con_takeparam1, "field 'con_takeparam1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // con_stop goes to stop rather than onClick, so its taps never reach the shared handler.
    view = finder.findRequiredView(source, R.id.con_stop, "field 'con_stop' and method 'stop'");
    target.con_stop = finder.castView(view, R.id.con_stop, "field 'con_stop'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.stop(p0);
        }
      });
    // con_takevparam and con_takevparam1 are bound as fields only, unlike con_takeparam and
    // con_takeparam1 above, which also forward taps to onClick.
    view = finder.findRequiredView(source, R.id.con_takevparam, "field 'con_takevparam'");
    target.con_takevparam = finder.castView(view, R.id.con_takevparam, "field 'con_takevparam'");
    view = finder.findRequiredView(source, R.id.con_takevparam1, "field 'con_takevparam1'");
    target.con_takevparam1 = finder.castView(view, R.id.con_takevparam1, "field 'con_takevparam1'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
    target.current_time = finder.castView(view, R.id.current_time, "field 'current_time'");
    view = finder.findRequiredView(source, R.id.scale_num, "field 'scale_num'");
    target.scale_num = finder.castView(view, R.id.scale_num, "field 'scale_num'");
    view = finder.findRequiredView(source, R.id.con_panorama, "field 'con_panorama' and method 'onClick'");
    target.con_panorama = finder.castView(view, R.id.con_panorama, "field 'con_panorama'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.waitting, "field 'waitting'");
    target.waitting = finder.castView(view, R.id.waitting, "field 'waitting'");
    // The field tvMusicName does not share the id's spelling (tv_music_name). The description
    // carries the field name, so that name is what appears in a binding error.
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName' and method 'onClick'");
    target.tvMusicName = finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_music_del, "field 'ivMusicDel' and method 'onClick'");
    target.ivMusicDel = finder.castView(view, R.id.iv_music_del, "field 'ivMusicDel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // ptz_layout is a field-only view and is separate from the ptz id at the end of bind, which
    // has no field and only forwards taps to onClick.
    view = finder.findRequiredView(source, R.id.ptz_layout, "field 'ptz_layout'");
    target.ptz_layout = finder.castView(view, R.id.ptz_layout, "field 'ptz_layout'");
    view = finder.findRequiredView(source, R.id.tranRudder, "field 'tranRudder'");
    target.tranRudder = finder.castView(view, R.id.tranRudder, "field 'tranRudder'");
    view = finder.findRequiredView(source, R.id.hd_ac, "field 'hd_ac'");
    target.hd_ac = finder.castView(view, R.id.hd_ac, "field 'hd_ac'");
    view = finder.findRequiredView(source, R.id.video_layout, "field 'video_layout'");
    target.video_layout = finder.castView(view, R.id.video_layout, "field 'video_layout'");
    // con_drawline, and several ids after it, have handlers of their own named after the action,
    // such as drawline, setPalmFollow, takeoff and land. Each is called with the tapped view.
    view = finder.findRequiredView(source, R.id.con_drawline, "field 'con_drawline' and method 'drawline'");
    target.con_drawline = finder.castView(view, R.id.con_drawline, "field 'con_drawline'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.drawline(p0);
        }
      });
    // The id con_palm_follow is stored on palm_follow. Similar id/field pairs follow: con_palm on
    // open_palmVideo, con_calibration on calibration, con_ll_trim on ll_trim, con_speed on
    // btn_speed, con_vr on vr, con_nohead on onhead, hd_con_time on tv_time, hd_con_vga on
    // switchCamera and con_return_control on return_control. A search by id alone will not find
    // these fields.
    view = finder.findRequiredView(source, R.id.con_palm_follow, "field 'palm_follow' and method 'setPalmFollow'");
    target.palm_follow = finder.castView(view, R.id.con_palm_follow, "field 'palm_follow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.setPalmFollow(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvRecTime, "field 'tvRecTime'");
    target.tvRecTime = finder.castView(view, R.id.tvRecTime, "field 'tvRecTime'");
    view = finder.findRequiredView(source, R.id.record_flag, "field 'record_flag'");
    target.record_flag = finder.castView(view, R.id.record_flag, "field 'record_flag'");
    view = finder.findRequiredView(source, R.id.rl_rec_time, "field 'rl_rec_time'");
    target.rl_rec_time = finder.castView(view, R.id.rl_rec_time, "field 'rl_rec_time'");
    view = finder.findRequiredView(source, R.id.manualView, "field 'manualView'");
    target.manualView = finder.castView(view, R.id.manualView, "field 'manualView'");
    view = finder.findRequiredView(source, R.id.motionView, "field 'motionView'");
    target.motionView = finder.castView(view, R.id.motionView, "field 'motionView'");
    // con_takeoff and con_land call takeoff and land, while con_rising below calls takeOffLand.
    // These are independent listeners, but the shared debounce means a tap on one suppresses a
    // near-simultaneous tap on another.
    view = finder.findRequiredView(source, R.id.con_takeoff, "field 'con_takeoff' and method 'takeoff'");
    target.con_takeoff = finder.castView(view, R.id.con_takeoff, "field 'con_takeoff'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.takeoff(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_land, "field 'con_land' and method 'land'");
    target.con_land = finder.castView(view, R.id.con_land, "field 'con_land'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.land(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_rising, "field 'con_rising' and method 'takeOffLand'");
    target.con_rising = finder.castView(view, R.id.con_rising, "field 'con_rising'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // takeOffLand takes no argument, so this listener discards p0. It is the only handler in
          // bind called without the tapped view.
          target.takeOffLand();
        }
      });
    view = finder.findRequiredView(source, R.id.con_palm, "field 'open_palmVideo' and method 'openPalmVideo'");
    target.open_palmVideo = finder.castView(view, R.id.con_palm, "field 'open_palmVideo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openPalmVideo(p0);
        }
      });
    // con_face, con_file and con_body below all return to the shared onClick, each interleaved
    // with ids that have their own handlers, so the order here does not group handlers together.
    view = finder.findRequiredView(source, R.id.con_face, "field 'con_face' and method 'onClick'");
    target.con_face = finder.castView(view, R.id.con_face, "field 'con_face'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_file, "field 'con_file' and method 'onClick'");
    target.con_file = finder.castView(view, R.id.con_file, "field 'con_file'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_rockercon, "field 'con_rockercon' and method 'rockercon'");
    target.con_rockercon = finder.castView(view, R.id.con_rockercon, "field 'con_rockercon'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.rockercon(p0);
        }
      });
    // change_fix calls changeFix and con_fix calls openFix; they are separate views with separate
    // handlers.
    view = finder.findRequiredView(source, R.id.change_fix, "field 'change_fix' and method 'changeFix'");
    target.change_fix = finder.castView(view, R.id.change_fix, "field 'change_fix'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.changeFix(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_fix, "field 'con_fix' and method 'openFix'");
    target.con_fix = finder.castView(view, R.id.con_fix, "field 'con_fix'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openFix(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_body, "field 'con_body' and method 'onClick'");
    target.con_body = finder.castView(view, R.id.con_body, "field 'con_body'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The field calibration and the method calibration share a name. Java keeps fields and methods
    // in separate namespaces, so target.calibration and target.calibration(p0) do not clash. The
    // same holds for vr and switchCamera further down.
    view = finder.findRequiredView(source, R.id.con_calibration, "field 'calibration' and method 'calibration'");
    target.calibration = finder.castView(view, R.id.con_calibration, "field 'calibration'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.calibration(p0);
        }
      });
    // ll_trim and trim1 to trim4 get no listener here; they are only made reachable as fields.
    view = finder.findRequiredView(source, R.id.con_ll_trim, "field 'll_trim'");
    target.ll_trim = finder.castView(view, R.id.con_ll_trim, "field 'll_trim'");
    view = finder.findRequiredView(source, R.id.trim_1, "field 'trim1'");
    target.trim1 = finder.castView(view, R.id.trim_1, "field 'trim1'");
    view = finder.findRequiredView(source, R.id.trim_2, "field 'trim2'");
    target.trim2 = finder.castView(view, R.id.trim_2, "field 'trim2'");
    view = finder.findRequiredView(source, R.id.trim_3, "field 'trim3'");
    target.trim3 = finder.castView(view, R.id.trim_3, "field 'trim3'");
    view = finder.findRequiredView(source, R.id.trim_4, "field 'trim4'");
    target.trim4 = finder.castView(view, R.id.trim_4, "field 'trim4'");
    view = finder.findRequiredView(source, R.id.con_speed, "field 'btn_speed' and method 'speed'");
    target.btn_speed = finder.castView(view, R.id.con_speed, "field 'btn_speed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.speed(p0);
        }
      });
    // The vr field and vr method are paired the same way as calibration above: the field holds
    // con_vr, and the method receives it as p0.
    view = finder.findRequiredView(source, R.id.con_vr, "field 'vr' and method 'vr'");
    target.vr = finder.castView(view, R.id.con_vr, "field 'vr'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.vr(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.hd_con_rev, "field 'hd_con_rev' and method 'hdRev'");
    target.hd_con_rev = finder.castView(view, R.id.hd_con_rev, "field 'hd_con_rev'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.hdRev(p0);
        }
      });
    // The field onhead and the handler onHead differ only in letter case.
    view = finder.findRequiredView(source, R.id.con_nohead, "field 'onhead' and method 'onHead'");
    target.onhead = finder.castView(view, R.id.con_nohead, "field 'onhead'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onHead(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.hd_con_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.hd_con_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.gesture_thum, "field 'gesture_thum'");
    target.gesture_thum = finder.castView(view, R.id.gesture_thum, "field 'gesture_thum'");
    // switchCamera is bound from hd_con_vga, and its handler of the same name receives that view.
    view = finder.findRequiredView(source, R.id.hd_con_vga, "field 'switchCamera' and method 'switchCamera'");
    target.switchCamera = finder.castView(view, R.id.hd_con_vga, "field 'switchCamera'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.switchCamera(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_rotate, "field 'con_rotate' and method 'onClick'");
    target.con_rotate = finder.castView(view, R.id.con_rotate, "field 'con_rotate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // con_menu goes to setMenu, not onClick, although the ids around it go to the shared handler.
    view = finder.findRequiredView(source, R.id.con_menu, "field 'con_menu' and method 'setMenu'");
    target.con_menu = finder.castView(view, R.id.con_menu, "field 'con_menu'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.setMenu(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_return_control, "field 'return_control' and method 'onClick'");
    target.return_control = finder.castView(view, R.id.con_return_control, "field 'return_control'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_music_select, "field 'con_music_select' and method 'onClick'");
    target.con_music_select = finder.castView(view, R.id.con_music_select, "field 'con_music_select'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_hide, "field 'con_hide' and method 'onClick'");
    target.con_hide = finder.castView(view, R.id.con_hide, "field 'con_hide'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_file1, "field 'con_file1' and method 'onClick'");
    target.con_file1 = finder.castView(view, R.id.con_file1, "field 'con_file1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_filter, "field 'con_filter' and method 'onClick'");
    target.con_filter = finder.castView(view, R.id.con_filter, "field 'con_filter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // From here the ids are bound to methods only. No field is assigned, so the target holds no
    // reference to these views and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.con_backc, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.back(p0);
        }
      });
    // con_take2 and con_take go to takePV2 and takePV respectively. A quick tap on both is subject
    // to the same debounce as every other listener here.
    view = finder.findRequiredView(source, R.id.con_take2, "method 'takePV2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.takePV2(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.con_take, "method 'takePV'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.takePV(p0);
        }
      });
    // con_music and ptz reach the same onClick as the field-backed ids above. Since the target has
    // no field holding these two views, p0 is all onClick gets to identify them.
    view = finder.findRequiredView(source, R.id.con_music, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ptz, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * unbind sets to null every field assigned in bind, in the same order, and does nothing else.
   * Click listeners attached in bind stay on their views, and the five method-only ids have no
   * field to clear. After unbind, target code reading any of these fields gets null.
   */
  @Override
  public void unbind(T target) {
    // Keep this list in step with bind: a field added to bind but not cleared here stays reachable
    // from the target after unbind.
    target.view_bottom = null;
    target.toolbar_function_t = null;
    target.toolbar_function_b = null;
    target.toolbar_function_music = null;
    target.linear_take = null;
    target.linear_bottom = null;
    target.con_big = null;
    target.gps_big_pitch = null;
    target.total_time = null;
    target.con_takeparam = null;
    target.con_takeparam1 = null;
    target.con_stop = null;
    target.con_takevparam = null;
    target.con_takevparam1 = null;
    target.current_time = null;
    target.scale_num = null;
    target.con_panorama = null;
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
    target.manualView = null;
    target.motionView = null;
    target.con_takeoff = null;
    target.con_land = null;
    target.con_rising = null;
    target.open_palmVideo = null;
    target.con_face = null;
    target.con_file = null;
    target.con_rockercon = null;
    target.change_fix = null;
    target.con_fix = null;
    target.con_body = null;
    target.calibration = null;
    target.ll_trim = null;
    target.trim1 = null;
    target.trim2 = null;
    target.trim3 = null;
    target.trim4 = null;
    target.btn_speed = null;
    target.vr = null;
    target.hd_con_rev = null;
    // onhead holds the view found under con_nohead; it is cleared by its field name, as are the
    // other id/field pairs noted in bind.
    target.onhead = null;
    target.tv_time = null;
    target.gesture_thum = null;
    target.switchCamera = null;
    target.con_rotate = null;
    target.con_menu = null;
    target.return_control = null;
    target.con_music_select = null;
    target.con_hide = null;
    target.con_file1 = null;
    target.con_filter = null;
  }
}
