/*
 * Binds the views of the tracks_bottom_dialog_layout layout to typed fields, so callers reach them
 * without their own lookups. Either inflate overload inflates the layout and passes the root to
 * bind, which is the only place an instance is created. bind looks up 20 children by id in field
 * order and stops at the first one absent, throwing with that view's resource name. The root
 * CardView is returned by getRoot and is also exposed as tracksBottomSheet, so every field is
 * non-null once an instance exists.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Exposes 21 public final view references plus the private root. All are assigned once in the
 * constructor and never change, so one instance stays tied to a single inflated tree.
 */
public final class TracksBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialCheckBox cacheCheck;

  @NonNull
  public final View devider;

  @NonNull
  public final View devider1;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final RelativeLayout hLayout;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final ImageView i1;

  @NonNull
  public final ImageView i2;

  @NonNull
  public final ImageView i3;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView iconTitle;

  @NonNull
  public final ImageView itr;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final RelativeLayout selectDayLayout;

  @NonNull
  public final TextView titleBottom;

  @NonNull
  public final RelativeLayout todayLayout;

  @NonNull
  public final ImageView trackClearBottomButton;

  @NonNull
  public final TextView trackerBottomCount;

  @NonNull
  public final RelativeLayout trackerBottomLayout;

  /**
   * Refers to the same object as rootView; bind casts the root instead of searching for it.
   */
  @NonNull
  public final CardView tracksBottomSheet;

  @NonNull
  public final RelativeLayout yestodayLayout;

  /**
   * Private, so the only way to get an instance is through bind, which passes views already
   * checked for null.
   */
  private TracksBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull MaterialCheckBox cacheCheck, @NonNull View devider, @NonNull View devider1,
      @NonNull TextView groupTitleText, @NonNull RelativeLayout hLayout,
      @NonNull BottomSheetDragHandleView header, @NonNull ImageView i1, @NonNull ImageView i2,
      @NonNull ImageView i3, @NonNull ImageView icon1, @NonNull ImageView iconTitle,
      @NonNull ImageView itr, @NonNull NestedScrollView scroll,
      @NonNull RelativeLayout selectDayLayout, @NonNull TextView titleBottom,
      @NonNull RelativeLayout todayLayout, @NonNull ImageView trackClearBottomButton,
      @NonNull TextView trackerBottomCount, @NonNull RelativeLayout trackerBottomLayout,
      @NonNull CardView tracksBottomSheet, @NonNull RelativeLayout yestodayLayout) {
    this.rootView = rootView;
    this.cacheCheck = cacheCheck;
    this.devider = devider;
    this.devider1 = devider1;
    this.groupTitleText = groupTitleText;
    this.hLayout = hLayout;
    this.header = header;
    this.i1 = i1;
    this.i2 = i2;
    this.i3 = i3;
    this.icon1 = icon1;
    this.iconTitle = iconTitle;
    this.itr = itr;
    this.scroll = scroll;
    this.selectDayLayout = selectDayLayout;
    this.titleBottom = titleBottom;
    this.todayLayout = todayLayout;
    this.trackClearBottomButton = trackClearBottomButton;
    this.trackerBottomCount = trackerBottomCount;
    this.trackerBottomLayout = trackerBottomLayout;
    this.tracksBottomSheet = tracksBottomSheet;
    this.yestodayLayout = yestodayLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TracksBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TracksBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent supplies only layout params and the add
    // below is explicit. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.tracks_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Reaching bind after addView means an attached root is still checked in full. A missing view
    // throws after the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static TracksBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break leaves this block with id holding the failed lookup, skips the return and falls
    // through to the throw. Checks run in field order, so a later missing view goes unreported
    // until the earlier ones exist.
    missingId: {
      id = R.id.cache_check;
      // The generic lookup returns whatever type the variable declares. If the view under this id
      // has another type, the assignment throws ClassCastException instead of the missing-id
      // error.
      MaterialCheckBox cacheCheck = ViewBindings.findChildViewById(rootView, id);
      if (cacheCheck == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.devider1;
      View devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.h_layout;
      RelativeLayout hLayout = ViewBindings.findChildViewById(rootView, id);
      if (hLayout == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.i1;
      ImageView i1 = ViewBindings.findChildViewById(rootView, id);
      if (i1 == null) {
        break missingId;
      }

      id = R.id.i2;
      ImageView i2 = ViewBindings.findChildViewById(rootView, id);
      if (i2 == null) {
        break missingId;
      }

      id = R.id.i3;
      ImageView i3 = ViewBindings.findChildViewById(rootView, id);
      if (i3 == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_title;
      ImageView iconTitle = ViewBindings.findChildViewById(rootView, id);
      if (iconTitle == null) {
        break missingId;
      }

      id = R.id.itr;
      ImageView itr = ViewBindings.findChildViewById(rootView, id);
      if (itr == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.select_day_layout;
      RelativeLayout selectDayLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectDayLayout == null) {
        break missingId;
      }

      id = R.id.title_bottom;
      TextView titleBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleBottom == null) {
        break missingId;
      }

      id = R.id.today_layout;
      RelativeLayout todayLayout = ViewBindings.findChildViewById(rootView, id);
      if (todayLayout == null) {
        break missingId;
      }

      id = R.id.track_clear_bottom_button;
      ImageView trackClearBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (trackClearBottomButton == null) {
        break missingId;
      }

      id = R.id.tracker_bottom_count;
      TextView trackerBottomCount = ViewBindings.findChildViewById(rootView, id);
      if (trackerBottomCount == null) {
        break missingId;
      }

      id = R.id.tracker_bottom_layout;
      RelativeLayout trackerBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackerBottomLayout == null) {
        break missingId;
      }

      // Sits between two lookups to keep field order but records no id. A root that is not a
      // CardView therefore fails with ClassCastException, never with the missing-id message.
      CardView tracksBottomSheet = (CardView) rootView;

      id = R.id.yestoday_layout;
      RelativeLayout yestodayLayout = ViewBindings.findChildViewById(rootView, id);
      if (yestodayLayout == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as tracksBottomSheet; the other 20 arguments are
      // the views found above.
      return new TracksBottomDialogLayoutBinding((CardView) rootView, cacheCheck, devider, devider1,
          groupTitleText, hLayout, header, i1, i2, i3, icon1, iconTitle, itr, scroll,
          selectDayLayout, titleBottom, todayLayout, trackClearBottomButton, trackerBottomCount,
          trackerBottomLayout, tracksBottomSheet, yestodayLayout);
    }
    // For example, if only yestoday_layout is absent, the 19 earlier lookups succeed and id is
    // R.id.yestoday_layout. The name is resolved only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException whose message names the view, so a layout missing an id fails at bind
    // time rather than at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
