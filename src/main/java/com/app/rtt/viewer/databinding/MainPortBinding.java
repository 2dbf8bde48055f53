/*
 * Turns the main_port layout into a typed object that holds one final reference per required view,
 * so callers reach views through fields instead of repeated lookups. Every instance is created
 * through bind. The inflate overloads first build the view tree from R.layout.main_port and then
 * hand its root to bind, and bind can also wrap a tree that was inflated elsewhere. bind finds
 * each view by resource ID below the root and stops at the first one that is absent, throwing with
 * that ID's resource name. Only when all are present does it pass them to the private constructor,
 * and getRoot then returns the RelativeLayout at the top of the tree.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.CustomPaintingSurface;
import com.app.rtt.viewer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import eightbitlab.com.blurview.BlurView;

/**
 * Holds references only and does not manage the views' lifecycle. An instance belongs to the
 * single tree it was bound from, so inflating again yields a separate binding whose fields point
 * at different views.
 */
public final class MainPortBinding implements ViewBinding {
  /**
   * Top of the bound tree, kept private and exposed through getRoot; it is the same object that
   * was passed to bind, narrowed to RelativeLayout there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout btnChangeMap;

  @NonNull
  public final ImageButton btnDelFindMe;

  @NonNull
  public final ImageButton btnFindMe;

  @NonNull
  public final ImageButton btnGoToDevice;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPreviouse;

  @NonNull
  public final LinearLayout btnRotateMap;

  @NonNull
  public final FrameLayout chartLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * en, es, et and ru each come with a matching Check, Text and icon field. The four groups are
   * looked up and assigned the same way, and each lookup can end bind on its own if its ID is
   * absent.
   */
  @NonNull
  public final RelativeLayout en;

  @NonNull
  public final MaterialCheckBox enCheck;

  @NonNull
  public final TextView enText;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final RelativeLayout es;

  @NonNull
  public final MaterialCheckBox esCheck;

  @NonNull
  public final TextView esText;

  @NonNull
  public final RelativeLayout et;

  @NonNull
  public final MaterialCheckBox etCheck;

  @NonNull
  public final TextView etText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout helpFragment;

  @NonNull
  public final ImageView iconEn;

  @NonNull
  public final ImageView iconEs;

  @NonNull
  public final ImageView iconEt;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView iconRu;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final ImageView imageError;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final FloatingActionButton layerButton;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final CardView nodeviceCard;

  /**
   * The only field typed with a class from this app. The layout must declare a
   * CustomPaintingSurface, or a subclass of it, under this ID for bind to assign it.
   */
  @NonNull
  public final CustomPaintingSurface paintingSurface;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView rotateMapImg;

  @NonNull
  public final RelativeLayout ru;

  @NonNull
  public final MaterialCheckBox ruCheck;

  @NonNull
  public final TextView ruText;

  @NonNull
  public final CardView speedCard;

  @NonNull
  public final TextView textDistance;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleText;

  /**
   * trackCard is a MaterialCardView while errorCard, nodeviceCard and speedCard are plain
   * CardView. Because bind casts each lookup to the field type, changing a view's class in the
   * layout requires changing its type here as well.
   */
  @NonNull
  public final MaterialCardView trackCard;

  @NonNull
  public final Button trackDetailButton;

  @NonNull
  public final Button trackInfoButton;

  @NonNull
  public final Button trackLoadedButton;

  @NonNull
  public final LinearLayout trackOptionsLayout;

  @NonNull
  public final Button trackerButton;

  @NonNull
  public final FrameLayout viewerMapview;

  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final LinearLayout zoomLayout;

  @NonNull
  public final ZoomControls zoomcontrols;

  /**
   * Parameters are positional and follow field order, and many share a type. Swapping two
   * ImageButtons such as btnNext and btnPreviouse would still compile yet wire each field to the
   * other view.
   */
  private MainPortBinding(@NonNull RelativeLayout rootView, @NonNull BlurView blurView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull LinearLayout btnChangeMap,
      @NonNull ImageButton btnDelFindMe, @NonNull ImageButton btnFindMe,
      @NonNull ImageButton btnGoToDevice, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPreviouse, @NonNull LinearLayout btnRotateMap,
      @NonNull FrameLayout chartLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout en, @NonNull MaterialCheckBox enCheck, @NonNull TextView enText,
      @NonNull CardView errorCard, @NonNull TextView errorMessage, @NonNull RelativeLayout es,
      @NonNull MaterialCheckBox esCheck, @NonNull TextView esText, @NonNull RelativeLayout et,
      @NonNull MaterialCheckBox etCheck, @NonNull TextView etText,
      @NonNull FloatingActionButton fab, @NonNull FrameLayout helpFragment,
      @NonNull ImageView iconEn, @NonNull ImageView iconEs, @NonNull ImageView iconEt,
      @NonNull ImageView iconImage, @NonNull ImageView iconRu, @NonNull ImageView imageClose,
      @NonNull ImageView imageError, @NonNull RelativeLayout langLayout,
      @NonNull FloatingActionButton layerButton, @NonNull NavigationView navView,
      @NonNull CardView nodeviceCard, @NonNull CustomPaintingSurface paintingSurface,
      @NonNull TextView permissionText, @NonNull ProgressBar progress,
      @NonNull ImageView rotateMapImg, @NonNull RelativeLayout ru,
      @NonNull MaterialCheckBox ruCheck, @NonNull TextView ruText, @NonNull CardView speedCard,
      @NonNull TextView textDistance, @NonNull TextView title, @NonNull TextView titleText,
      @NonNull MaterialCardView trackCard, @NonNull Button trackDetailButton,
      @NonNull Button trackInfoButton, @NonNull Button trackLoadedButton,
      @NonNull LinearLayout trackOptionsLayout, @NonNull Button trackerButton,
      @NonNull FrameLayout viewerMapview, @NonNull LinearLayout warningLayout,
      @NonNull TextView warningText, @NonNull LinearLayout zoomLayout,
      @NonNull ZoomControls zoomcontrols) {
    // Each parameter goes to the field of the same name. Adding a view means adding its field,
    // parameter, assignment, lookup in bind and argument in the bind call together, in matching
    // positions.
    this.rootView = rootView;
    this.blurView = blurView;
    this.bottomNavigation = bottomNavigation;
    this.btnChangeMap = btnChangeMap;
    this.btnDelFindMe = btnDelFindMe;
    this.btnFindMe = btnFindMe;
    this.btnGoToDevice = btnGoToDevice;
    this.btnNext = btnNext;
    this.btnPreviouse = btnPreviouse;
    this.btnRotateMap = btnRotateMap;
    this.chartLayout = chartLayout;
    this.drawerLayout = drawerLayout;
    this.en = en;
    this.enCheck = enCheck;
    this.enText = enText;
    this.errorCard = errorCard;
    this.errorMessage = errorMessage;
    this.es = es;
    this.esCheck = esCheck;
    this.esText = esText;
    this.et = et;
    this.etCheck = etCheck;
    this.etText = etText;
    this.fab = fab;
    this.helpFragment = helpFragment;
    this.iconEn = iconEn;
    this.iconEs = iconEs;
    this.iconEt = iconEt;
    this.iconImage = iconImage;
    this.iconRu = iconRu;
    this.imageClose = imageClose;
    this.imageError = imageError;
    this.langLayout = langLayout;
    this.layerButton = layerButton;
    this.navView = navView;
    this.nodeviceCard = nodeviceCard;
    this.paintingSurface = paintingSurface;
    this.permissionText = permissionText;
    this.progress = progress;
    this.rotateMapImg = rotateMapImg;
    this.ru = ru;
    this.ruCheck = ruCheck;
    this.ruText = ruText;
    this.speedCard = speedCard;
    this.textDistance = textDistance;
    this.title = title;
    this.titleText = titleText;
    this.trackCard = trackCard;
    this.trackDetailButton = trackDetailButton;
    this.trackInfoButton = trackInfoButton;
    this.trackLoadedButton = trackLoadedButton;
    this.trackOptionsLayout = trackOptionsLayout;
    this.trackerButton = trackerButton;
    this.viewerMapview = viewerMapview;
    this.warningLayout = warningLayout;
    this.warningText = warningText;
    this.zoomLayout = zoomLayout;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Performs no lookup, so repeated calls return the same RelativeLayout.
    return rootView;
  }

  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. With no parent, LayoutInflater has nothing to
    // build LayoutParams from, so the layout root's layout_ attributes are not applied until the
    // view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asked to attach. When
    // attaching, LayoutInflater returns the parent rather than the inflated view, and bind needs
    // the inflated view itself. Passing parent still lets the inflater create LayoutParams that
    // suit that parent.
    View root = inflater.inflate(R.layout.main_port, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException after inflation has already happened. Attaching here gives the
      // same tree as letting the inflater attach, while root still points at the inflated view.
      parent.addView(root);
    }
    // A layout that lacks any required ID inflates without error but throws here, from bind.
    return bind(root);
  }

  /**
   * Accepts any tree, not only one produced by inflate, as long as rootView is a RelativeLayout
   * and every required ID exists below it. Lookups run in field order, and the single id variable
   * always holds the ID currently being sought.
   */
  @NonNull
  public static MainPortBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the block
    // and its ID is reported in the exception below.
    int id;
    // The labelled block replaces a deep chain of nested ifs. break missingId jumps past the
    // return to the statement after the block, so the only normal exit is the successful return at
    // its end.
    missingId: {
      id = R.id.blurView;
      // findChildViewById is generic, so its result is cast to the declared variable type on
      // assignment. A view that has this ID but a different class throws ClassCastException before
      // the null check is reached.
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_change_map;
      LinearLayout btnChangeMap = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeMap == null) {
        break missingId;
      }

      id = R.id.btn_del_find_me;
      ImageButton btnDelFindMe = ViewBindings.findChildViewById(rootView, id);
      if (btnDelFindMe == null) {
        break missingId;
      }

      id = R.id.btn_find_me;
      ImageButton btnFindMe = ViewBindings.findChildViewById(rootView, id);
      // Example: if btn_find_me is absent, the four lookups before it have already succeeded. id
      // equals R.id.btn_find_me at the break, no later lookups run, and the message ends with that
      // ID's name in the form package:id/btn_find_me.
      if (btnFindMe == null) {
        break missingId;
      }

      id = R.id.btn_go_to_device;
      ImageButton btnGoToDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToDevice == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_previouse;
      ImageButton btnPreviouse = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviouse == null) {
        break missingId;
      }

      id = R.id.btn_rotate_map;
      LinearLayout btnRotateMap = ViewBindings.findChildViewById(rootView, id);
      if (btnRotateMap == null) {
        break missingId;
      }

      id = R.id.chart_layout;
      FrameLayout chartLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartLayout == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.en;
      RelativeLayout en = ViewBindings.findChildViewById(rootView, id);
      if (en == null) {
        break missingId;
      }

      id = R.id.en_check;
      MaterialCheckBox enCheck = ViewBindings.findChildViewById(rootView, id);
      if (enCheck == null) {
        break missingId;
      }

      id = R.id.en_text;
      TextView enText = ViewBindings.findChildViewById(rootView, id);
      if (enText == null) {
        break missingId;
      }

      id = R.id.error_card;
      CardView errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.es;
      RelativeLayout es = ViewBindings.findChildViewById(rootView, id);
      if (es == null) {
        break missingId;
      }

      id = R.id.es_check;
      MaterialCheckBox esCheck = ViewBindings.findChildViewById(rootView, id);
      if (esCheck == null) {
        break missingId;
      }

      id = R.id.es_text;
      TextView esText = ViewBindings.findChildViewById(rootView, id);
      if (esText == null) {
        break missingId;
      }

      id = R.id.et;
      RelativeLayout et = ViewBindings.findChildViewById(rootView, id);
      if (et == null) {
        break missingId;
      }

      id = R.id.et_check;
      MaterialCheckBox etCheck = ViewBindings.findChildViewById(rootView, id);
      if (etCheck == null) {
        break missingId;
      }

      id = R.id.et_text;
      TextView etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.help_fragment;
      FrameLayout helpFragment = ViewBindings.findChildViewById(rootView, id);
      if (helpFragment == null) {
        break missingId;
      }

      id = R.id.icon_en;
      ImageView iconEn = ViewBindings.findChildViewById(rootView, id);
      if (iconEn == null) {
        break missingId;
      }

      id = R.id.icon_es;
      ImageView iconEs = ViewBindings.findChildViewById(rootView, id);
      if (iconEs == null) {
        break missingId;
      }

      id = R.id.icon_et;
      ImageView iconEt = ViewBindings.findChildViewById(rootView, id);
      if (iconEt == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.icon_ru;
      ImageView iconRu = ViewBindings.findChildViewById(rootView, id);
      if (iconRu == null) {
        break missingId;
      }

      id = R.id.image_close;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.image_error;
      ImageView imageError = ViewBindings.findChildViewById(rootView, id);
      if (imageError == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.nodevice_card;
      CardView nodeviceCard = ViewBindings.findChildViewById(rootView, id);
      if (nodeviceCard == null) {
        break missingId;
      }

      id = R.id.paintingSurface;
      // As with every lookup, the cast happens on assignment; here the target is the app's own
      // CustomPaintingSurface class.
      CustomPaintingSurface paintingSurface = ViewBindings.findChildViewById(rootView, id);
      if (paintingSurface == null) {
        break missingId;
      }

      id = R.id.permission_text;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rotate_map_img;
      ImageView rotateMapImg = ViewBindings.findChildViewById(rootView, id);
      if (rotateMapImg == null) {
        break missingId;
      }

      id = R.id.ru;
      RelativeLayout ru = ViewBindings.findChildViewById(rootView, id);
      if (ru == null) {
        break missingId;
      }

      id = R.id.ru_check;
      MaterialCheckBox ruCheck = ViewBindings.findChildViewById(rootView, id);
      if (ruCheck == null) {
        break missingId;
      }

      id = R.id.ru_text;
      TextView ruText = ViewBindings.findChildViewById(rootView, id);
      if (ruText == null) {
        break missingId;
      }

      id = R.id.speed_card;
      CardView speedCard = ViewBindings.findChildViewById(rootView, id);
      if (speedCard == null) {
        break missingId;
      }

      id = R.id.text_distance;
      TextView textDistance = ViewBindings.findChildViewById(rootView, id);
      if (textDistance == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.track_card;
      MaterialCardView trackCard = ViewBindings.findChildViewById(rootView, id);
      if (trackCard == null) {
        break missingId;
      }

      id = R.id.track_detail_button;
      Button trackDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailButton == null) {
        break missingId;
      }

      id = R.id.track_info_button;
      Button trackInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (trackInfoButton == null) {
        break missingId;
      }

      id = R.id.track_loaded_button;
      Button trackLoadedButton = ViewBindings.findChildViewById(rootView, id);
      if (trackLoadedButton == null) {
        break missingId;
      }

      id = R.id.track_options_layout;
      LinearLayout trackOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackOptionsLayout == null) {
        break missingId;
      }

      id = R.id.tracker_button;
      Button trackerButton = ViewBindings.findChildViewById(rootView, id);
      if (trackerButton == null) {
        break missingId;
      }

      id = R.id.viewer_mapview;
      FrameLayout viewerMapview = ViewBindings.findChildViewById(rootView, id);
      if (viewerMapview == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      LinearLayout warningLayout = ViewBindings.findChildViewById(rootView, id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      id = R.id.zoom_layout;
      LinearLayout zoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomLayout == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        // Getting past this check means all 57 lookups succeeded, so the constructor receives no
        // null argument.
        break missingId;
      }

      // rootView is cast only here, after every lookup. A root of another class could pass all 57
      // lookups and then throw ClassCastException. The argument order mirrors the constructor's
      // parameter list exactly.
      return new MainPortBinding((RelativeLayout) rootView, blurView, bottomNavigation,
          btnChangeMap, btnDelFindMe, btnFindMe, btnGoToDevice, btnNext, btnPreviouse, btnRotateMap,
          chartLayout, drawerLayout, en, enCheck, enText, errorCard, errorMessage, es, esCheck,
          esText, et, etCheck, etText, fab, helpFragment, iconEn, iconEs, iconEt, iconImage, iconRu,
          imageClose, imageError, langLayout, layerButton, navView, nodeviceCard, paintingSurface,
          permissionText, progress, rotateMapImg, ru, ruCheck, ruText, speedCard, textDistance,
          title, titleText, trackCard, trackDetailButton, trackInfoButton, trackLoadedButton,
          trackOptionsLayout, trackerButton, viewerMapview, warningLayout, warningText, zoomLayout,
          zoomcontrols);
    }
    // Reached only through a break, so id holds the ID of the first missing view. getResourceName
    // turns that integer into a readable package:type/entry name, so the message identifies the
    // view without a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull contract, and callers never receive
    // a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
