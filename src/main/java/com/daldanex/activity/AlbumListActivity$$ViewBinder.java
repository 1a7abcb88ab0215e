/*
 * Binds the album screen's views to an AlbumListActivity and routes their clicks to it. bind looks
 * up each view id in source through the finder, casts it to the target field's type and stores it
 * in that field. It also attaches a debouncing click listener that forwards to target.onClick. Ten
 * ids get a listener and eight ids are stored in fields; the two groups overlap. unbind clears the
 * same eight fields, so bind must run before the activity touches them and unbind marks the point
 * after which they are null.
 */
package com.daldanex.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvifen.rxdrone.R;
import com.daldanex.view.SegmentTabLayout;

public class AlbumListActivity$$ViewBinder<T extends AlbumListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: the description string names the field or method for ButterKnife's
    // error when the id is not in the layout, so a missing view fails here rather than later as a
    // null field.
    view = finder.findRequiredView(source, R.id.wait_text, "field 'wait_text'");
    target.wait_text = finder.castView(view, R.id.wait_text, "field 'wait_text'");
    view = finder.findRequiredView(source, R.id.con_back, "field 'conBack' and method 'onClick'");
    target.conBack = finder.castView(view, R.id.con_back, "field 'conBack'");
    // All ten listeners forward to the single target.onClick, which dispatches on the view id.
    // DebouncingOnClickListener drops a click that arrives right after another one, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_del, "field 'ivDel' and method 'onClick'");
    target.ivDel = finder.castView(view, R.id.iv_del, "field 'ivDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_recod, "field 'shareRecod' and method 'onClick'");
    target.shareRecod = finder.castView(view, R.id.share_recod, "field 'shareRecod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sdcard_format, "field 'sdcardFormat' and method 'onClick'");
    target.sdcardFormat = finder.castView(view, R.id.sdcard_format, "field 'sdcardFormat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTitle = finder.castView(view, R.id.rl_title, "field 'rlTitle'");
    view = finder.findRequiredView(source, R.id.st_tab_layout, "field 'stTabLayout'");
    target.stTabLayout = finder.castView(view, R.id.st_tab_layout, "field 'stTabLayout'");
    view = finder.findRequiredView(source, R.id.vp_content, "field 'vpContent'");
    target.vpContent = finder.castView(view, R.id.vp_content, "field 'vpContent'");
    // From here on the ids only get a click listener and no field is assigned; the activity finds
    // these six views itself with findViewById when it sets up its views.
    view = finder.findRequiredView(source, R.id.text_photo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_video, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_all_photo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_all_video, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_all_dev, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_select, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the eight bound fields are nulled. The click listeners stay on the views, and the views
   * the activity looked up with findViewById are not touched.
   */
  @Override public void unbind(T target) {
    target.wait_text = null;
    target.conBack = null;
    target.ivDel = null;
    target.shareRecod = null;
    target.sdcardFormat = null;
    target.rlTitle = null;
    target.stTabLayout = null;
    target.vpContent = null;
  }
}
