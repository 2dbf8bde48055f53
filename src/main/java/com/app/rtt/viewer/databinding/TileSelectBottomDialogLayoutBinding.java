/*
 * Binds the views of the tile_select_bottom_dialog_layout layout to typed fields, so callers reach
 * them without their own lookups. Either inflate overload builds the view tree and hands its root
 * to bind. bind finds each required child by id and throws, naming the first one it cannot find;
 * otherwise it returns an instance whose fields all hold non-null views. The root CardView is both
 * the result of getRoot and the value of mapSelectBottomSheet.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;

/**
 * Holds one final reference per required view. An instance exists only after bind has found every
 * one, so callers can use the fields without null checks.
 */
public final class TileSelectBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout deviceSelectButtonsLayout;

  @NonNull
  public final View devider;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final RelativeLayout hLayout;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final ImageView iconMapTitle;

  /**
   * Points to the same object as rootView, because bind takes it from the root by a cast rather
   * than by a child lookup.
   */
  @NonNull
  public final CardView mapSelectBottomSheet;

  @NonNull
  public final MaterialButton mapSetBottomButton;

  @NonNull
  public final RecyclerView tileSelectBottomRecyclerView;

  private TileSelectBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull LinearLayout deviceSelectButtonsLayout, @NonNull View devider,
      @NonNull TextView groupTitleText, @NonNull RelativeLayout hLayout,
      @NonNull BottomSheetDragHandleView header, @NonNull ImageView iconMapTitle,
      @NonNull CardView mapSelectBottomSheet, @NonNull MaterialButton mapSetBottomButton,
      @NonNull RecyclerView tileSelectBottomRecyclerView) {
    this.rootView = rootView;
    this.deviceSelectButtonsLayout = deviceSelectButtonsLayout;
    this.devider = devider;
    this.groupTitleText = groupTitleText;
    this.hLayout = hLayout;
    this.header = header;
    this.iconMapTitle = iconMapTitle;
    this.mapSelectBottomSheet = mapSelectBottomSheet;
    this.mapSetBottomButton = mapSetBottomButton;
    this.tileSelectBottomRecyclerView = tileSelectBottomRecyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSelectBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileSelectBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params and the add
    // below is done explicitly. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.tile_select_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSelectBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break leaves this block with id still holding the lookup that failed, which skips the
    // return and reaches the throw. Lookups run in field order, so only the first absent view is
    // reported.
    missingId: {
      id = R.id.device_select_buttons_layout;
      LinearLayout deviceSelectButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceSelectButtonsLayout == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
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

      id = R.id.icon_map_title;
      ImageView iconMapTitle = ViewBindings.findChildViewById(rootView, id);
      if (iconMapTitle == null) {
        break missingId;
      }

      // The sheet is the root itself, and child lookups search only below the root, so it is taken
      // by a cast. The cast throws ClassCastException if the layout root is not a CardView.
      CardView mapSelectBottomSheet = (CardView) rootView;

      id = R.id.map_set_bottom_button;
      MaterialButton mapSetBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (mapSetBottomButton == null) {
        break missingId;
      }

      id = R.id.tile_select_bottom_recycler_view;
      RecyclerView tileSelectBottomRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tileSelectBottomRecyclerView == null) {
        break missingId;
      }

      // The root is passed both as rootView and, through the cast above, as mapSelectBottomSheet.
      return new TileSelectBottomDialogLayoutBinding((CardView) rootView,
          deviceSelectButtonsLayout, devider, groupTitleText, hLayout, header, iconMapTitle,
          mapSelectBottomSheet, mapSetBottomButton, tileSelectBottomRecyclerView);
    }
    // For example, if h_layout is absent, the first three lookups succeed and id is R.id.h_layout.
    // The message then ends with a resource name of the form package:id/h_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
