/*
 * Holds typed references to the views of the settings layout, each resolved once by id, so callers
 * read fields instead of searching the view tree. Creation normally starts in inflate, which
 * builds the activity_settings layout, optionally adds it to a parent and hands its root to bind;
 * bind can also be called directly with a root that is already inflated. bind looks up each id in
 * a fixed order inside one labeled block, and the first id that yields null aborts the binding
 * with an exception naming that id. Only when every lookup succeeds does the private constructor
 * run, so a bound instance never holds a null field.
 */
package com.galravik.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.galravik.kiosk.R;

import org.slf4j.helpers.h_2;

/**
 * An instance cannot change once built: every field is final and set in the private constructor,
 * which only bind calls, so an instance exists only after all lookups have succeeded.
 */
public final class ActivitySettingsBinding {
  /**
   * The layout's root, kept private and reached through getRoot; it is typed FrameLayout because
   * bind casts the view it is given to that class, so a layout whose root is another type fails
   * there instead of producing a binding.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below refers to the view with the matching id inside rootView. Its declared
   * type is the one bind casts to, so changing a view's class in the layout means changing the
   * field, the constructor parameter and the cast in bind together.
   */
  @NonNull
  public final TextView adminUrlText;

  @NonNull
  public final TextInputEditText autoReloadMinutesInput;

  @NonNull
  public final SeekBar brightnessSeekBar;

  @NonNull
  public final TextView brightnessValue;

  @NonNull
  public final Button clearCertsBtn;

  @NonNull
  public final Button copyUrlBtn;

  @NonNull
  public final TextInputEditText dailyRebootTimeInput;

  @NonNull
  public final TextView deviceIpText;

  @NonNull
  public final TextView deviceOwnerStatus;

  @NonNull
  public final Button exitKioskBtn;

  @NonNull
  public final TextInputEditText externalAppPackageInput;

  @NonNull
  public final TextInputEditText kioskExitTapsInput;

  @NonNull
  public final Button licenseBtn;

  @NonNull
  public final LinearLayout licenseContainer;

  @NonNull
  public final TextView licenseHint;

  @NonNull
  public final TextView licenseStatus;

  @NonNull
  public final TextView licenseTitle;

  /**
   * Held as ScrollView while licenseContainer and pinContainer are LinearLayout; a layout edit
   * that swaps these container types must be matched here, or the cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ScrollView mainContainer;

  @NonNull
  public final TextInputEditText maxAttemptsInput;

  @NonNull
  public final TextInputEditText pinCodeInput;

  @NonNull
  public final LinearLayout pinContainer;

  @NonNull
  public final TextView pinError;

  @NonNull
  public final TextInputEditText pinInput;

  @NonNull
  public final Button pinSubmitBtn;

  @NonNull
  public final Button removeDeviceOwnerBtn;

  @NonNull
  public final Button resetBtn;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final TextInputEditText screenOffEndInput;

  @NonNull
  public final TextInputEditText screenOffStartInput;

  @NonNull
  public final TextInputEditText screensaverInput;

  @NonNull
  public final TextInputEditText screensaverUrlInput;

  @NonNull
  public final Button selectAppBtn;

  @NonNull
  public final TextView serverStatusText;

  @NonNull
  public final TextView serverUrlText;

  @NonNull
  public final SwitchMaterial switch24hFormat;

  @NonNull
  public final SwitchMaterial switchAutoLaunch;

  @NonNull
  public final SwitchMaterial switchAutoReload;

  @NonNull
  public final SwitchMaterial switchDailyReboot;

  @NonNull
  public final SwitchMaterial switchDesktopMode;

  @NonNull
  public final SwitchMaterial switchExternalApp;

  @NonNull
  public final SwitchMaterial switchKioskMode;

  @NonNull
  public final SwitchMaterial switchPinToScreen;

  @NonNull
  public final SwitchMaterial switchScreenOffEnabled;

  @NonNull
  public final SwitchMaterial switchScreenOffUse24h;

  @NonNull
  public final SwitchMaterial switchScreenOn;

  @NonNull
  public final SwitchMaterial switchShowNavButtons;

  @NonNull
  public final SwitchMaterial switchShowOverlay;

  @NonNull
  public final SwitchMaterial switchStatusBar;

  @NonNull
  public final SwitchMaterial switchTestMode;

  @NonNull
  public final SwitchMaterial switchWebServer;

  @NonNull
  public final TextInputEditText urlInput;

  @NonNull
  public final TextInputEditText webPasswordInput;

  @NonNull
  public final TextInputEditText webPortInput;

  @NonNull
  public final Button wifiSettingsBtn;

  /**
   * Takes one argument per field, in the same order as the fields and as the call at the end of
   * bind, which sorts them by id name. Many neighbouring parameters share a type, such as the long
   * run of SwitchMaterial ones, so swapping two of them in a call still compiles and quietly binds
   * a field to the wrong view.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView, @NonNull TextView adminUrlText,
      @NonNull TextInputEditText autoReloadMinutesInput, @NonNull SeekBar brightnessSeekBar,
      @NonNull TextView brightnessValue, @NonNull Button clearCertsBtn, @NonNull Button copyUrlBtn,
      @NonNull TextInputEditText dailyRebootTimeInput, @NonNull TextView deviceIpText,
      @NonNull TextView deviceOwnerStatus, @NonNull Button exitKioskBtn,
      @NonNull TextInputEditText externalAppPackageInput,
      @NonNull TextInputEditText kioskExitTapsInput, @NonNull Button licenseBtn,
      @NonNull LinearLayout licenseContainer, @NonNull TextView licenseHint,
      @NonNull TextView licenseStatus, @NonNull TextView licenseTitle,
      @NonNull ScrollView mainContainer, @NonNull TextInputEditText maxAttemptsInput,
      @NonNull TextInputEditText pinCodeInput, @NonNull LinearLayout pinContainer,
      @NonNull TextView pinError, @NonNull TextInputEditText pinInput, @NonNull Button pinSubmitBtn,
      @NonNull Button removeDeviceOwnerBtn, @NonNull Button resetBtn, @NonNull Button saveBtn,
      @NonNull TextInputEditText screenOffEndInput, @NonNull TextInputEditText screenOffStartInput,
      @NonNull TextInputEditText screensaverInput, @NonNull TextInputEditText screensaverUrlInput,
      @NonNull Button selectAppBtn, @NonNull TextView serverStatusText,
      @NonNull TextView serverUrlText, @NonNull SwitchMaterial switch24hFormat,
      @NonNull SwitchMaterial switchAutoLaunch, @NonNull SwitchMaterial switchAutoReload,
      @NonNull SwitchMaterial switchDailyReboot, @NonNull SwitchMaterial switchDesktopMode,
      @NonNull SwitchMaterial switchExternalApp, @NonNull SwitchMaterial switchKioskMode,
      @NonNull SwitchMaterial switchPinToScreen, @NonNull SwitchMaterial switchScreenOffEnabled,
      @NonNull SwitchMaterial switchScreenOffUse24h, @NonNull SwitchMaterial switchScreenOn,
      @NonNull SwitchMaterial switchShowNavButtons, @NonNull SwitchMaterial switchShowOverlay,
      @NonNull SwitchMaterial switchStatusBar, @NonNull SwitchMaterial switchTestMode,
      @NonNull SwitchMaterial switchWebServer, @NonNull TextInputEditText urlInput,
      @NonNull TextInputEditText webPasswordInput, @NonNull TextInputEditText webPortInput,
      @NonNull Button wifiSettingsBtn) {
    // Stores each reference as passed, with no checks of its own; the non-null promise on every
    // field rests on bind having null-checked each argument before calling here.
    this.rootView = rootView;
    this.adminUrlText = adminUrlText;
    this.autoReloadMinutesInput = autoReloadMinutesInput;
    this.brightnessSeekBar = brightnessSeekBar;
    this.brightnessValue = brightnessValue;
    this.clearCertsBtn = clearCertsBtn;
    this.copyUrlBtn = copyUrlBtn;
    this.dailyRebootTimeInput = dailyRebootTimeInput;
    this.deviceIpText = deviceIpText;
    this.deviceOwnerStatus = deviceOwnerStatus;
    this.exitKioskBtn = exitKioskBtn;
    this.externalAppPackageInput = externalAppPackageInput;
    this.kioskExitTapsInput = kioskExitTapsInput;
    this.licenseBtn = licenseBtn;
    this.licenseContainer = licenseContainer;
    this.licenseHint = licenseHint;
    this.licenseStatus = licenseStatus;
    this.licenseTitle = licenseTitle;
    this.mainContainer = mainContainer;
    this.maxAttemptsInput = maxAttemptsInput;
    this.pinCodeInput = pinCodeInput;
    this.pinContainer = pinContainer;
    this.pinError = pinError;
    this.pinInput = pinInput;
    this.pinSubmitBtn = pinSubmitBtn;
    this.removeDeviceOwnerBtn = removeDeviceOwnerBtn;
    this.resetBtn = resetBtn;
    this.saveBtn = saveBtn;
    this.screenOffEndInput = screenOffEndInput;
    this.screenOffStartInput = screenOffStartInput;
    this.screensaverInput = screensaverInput;
    this.screensaverUrlInput = screensaverUrlInput;
    this.selectAppBtn = selectAppBtn;
    this.serverStatusText = serverStatusText;
    this.serverUrlText = serverUrlText;
    this.switch24hFormat = switch24hFormat;
    this.switchAutoLaunch = switchAutoLaunch;
    this.switchAutoReload = switchAutoReload;
    this.switchDailyReboot = switchDailyReboot;
    this.switchDesktopMode = switchDesktopMode;
    this.switchExternalApp = switchExternalApp;
    this.switchKioskMode = switchKioskMode;
    this.switchPinToScreen = switchPinToScreen;
    this.switchScreenOffEnabled = switchScreenOffEnabled;
    this.switchScreenOffUse24h = switchScreenOffUse24h;
    this.switchScreenOn = switchScreenOn;
    this.switchShowNavButtons = switchShowNavButtons;
    this.switchShowOverlay = switchShowOverlay;
    this.switchStatusBar = switchStatusBar;
    this.switchTestMode = switchTestMode;
    this.switchWebServer = switchWebServer;
    this.urlInput = urlInput;
    this.webPasswordInput = webPasswordInput;
    this.webPortInput = webPortInput;
    this.wifiSettingsBtn = wifiSettingsBtn;
  }

  /**
   * Returns the same root view bind received, which contains all the views the public fields point
   * to; this is the view to place into a window or parent when inflate was called without
   * attaching.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the layout root gets no LayoutParams from any parent
   * and its own layout attributes are not applied; the caller must add getRoot() to a hierarchy
   * itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted: with true, LayoutInflater
    // would return the parent instead of the layout root, and bind needs the layout root. Passing
    // the parent still lets the root's layout attributes be turned into LayoutParams suited to
    // that parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching is done by hand after the LayoutParams have been set; parent must be non-null
    // whenever attachToParent is true, because addView is called on it directly with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so when a required view is missing the root has already been
    // added to the parent by the time bind throws.
    return bind(root);
  }

  /**
   * Looks up each required id in field order, casting each result to the field's type before its
   * null check. Casting null is legal in Java, so an absent view passes the cast and reaches its
   * null check, ending in the NullPointerException below, while a present view of the wrong class
   * throws ClassCastException at the cast instead.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // The label names a plain block, not a loop; break missingId jumps straight to the statement
    // after its closing brace, skipping every remaining lookup and the constructor call.
    missingId: {
      id = R.id.adminUrlText;
      // Every step assigns id before its lookup, so at any break id names exactly the view that
      // was being checked; setting id after the lookup would make the error report the previous
      // view.
      TextView adminUrlText = (TextView) h_2.r(rootView, id);
      if (adminUrlText == null) {
        break missingId;
      }

      // Worked case: if adminUrlText was found but this lookup yields null, id already equals
      // R.id.autoReloadMinutesInput when the break runs, so the message ends in
      // id/autoReloadMinutesInput and the lookups from brightnessSeekBar onward are never made.
      id = R.id.autoReloadMinutesInput;
      TextInputEditText autoReloadMinutesInput = (TextInputEditText) h_2.r(rootView, id);
      if (autoReloadMinutesInput == null) {
        break missingId;
      }

      id = R.id.brightnessSeekBar;
      SeekBar brightnessSeekBar = (SeekBar) h_2.r(rootView, id);
      if (brightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.brightnessValue;
      TextView brightnessValue = (TextView) h_2.r(rootView, id);
      if (brightnessValue == null) {
        break missingId;
      }

      id = R.id.clearCertsBtn;
      Button clearCertsBtn = (Button) h_2.r(rootView, id);
      if (clearCertsBtn == null) {
        break missingId;
      }

      id = R.id.copyUrlBtn;
      Button copyUrlBtn = (Button) h_2.r(rootView, id);
      if (copyUrlBtn == null) {
        break missingId;
      }

      id = R.id.dailyRebootTimeInput;
      TextInputEditText dailyRebootTimeInput = (TextInputEditText) h_2.r(rootView, id);
      if (dailyRebootTimeInput == null) {
        break missingId;
      }

      id = R.id.deviceIpText;
      TextView deviceIpText = (TextView) h_2.r(rootView, id);
      if (deviceIpText == null) {
        break missingId;
      }

      id = R.id.deviceOwnerStatus;
      TextView deviceOwnerStatus = (TextView) h_2.r(rootView, id);
      if (deviceOwnerStatus == null) {
        break missingId;
      }

      id = R.id.exitKioskBtn;
      Button exitKioskBtn = (Button) h_2.r(rootView, id);
      if (exitKioskBtn == null) {
        break missingId;
      }

      id = R.id.externalAppPackageInput;
      TextInputEditText externalAppPackageInput = (TextInputEditText) h_2.r(rootView, id);
      if (externalAppPackageInput == null) {
        break missingId;
      }

      id = R.id.kioskExitTapsInput;
      TextInputEditText kioskExitTapsInput = (TextInputEditText) h_2.r(rootView, id);
      if (kioskExitTapsInput == null) {
        break missingId;
      }

      id = R.id.licenseBtn;
      Button licenseBtn = (Button) h_2.r(rootView, id);
      if (licenseBtn == null) {
        break missingId;
      }

      id = R.id.licenseContainer;
      // licenseContainer is cast to LinearLayout, so the view under this id must be a LinearLayout
      // or a subclass of it; any other view class throws ClassCastException here, before the null
      // check is reached.
      LinearLayout licenseContainer = (LinearLayout) h_2.r(rootView, id);
      if (licenseContainer == null) {
        break missingId;
      }

      id = R.id.licenseHint;
      TextView licenseHint = (TextView) h_2.r(rootView, id);
      if (licenseHint == null) {
        break missingId;
      }

      id = R.id.licenseStatus;
      TextView licenseStatus = (TextView) h_2.r(rootView, id);
      if (licenseStatus == null) {
        break missingId;
      }

      id = R.id.licenseTitle;
      TextView licenseTitle = (TextView) h_2.r(rootView, id);
      if (licenseTitle == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      // Same pattern with a ScrollView cast; a view of another class under mainContainer ends
      // binding with ClassCastException rather than the missing-view message.
      ScrollView mainContainer = (ScrollView) h_2.r(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.maxAttemptsInput;
      TextInputEditText maxAttemptsInput = (TextInputEditText) h_2.r(rootView, id);
      if (maxAttemptsInput == null) {
        break missingId;
      }

      id = R.id.pinCodeInput;
      TextInputEditText pinCodeInput = (TextInputEditText) h_2.r(rootView, id);
      if (pinCodeInput == null) {
        break missingId;
      }

      id = R.id.pinContainer;
      LinearLayout pinContainer = (LinearLayout) h_2.r(rootView, id);
      if (pinContainer == null) {
        break missingId;
      }

      id = R.id.pinError;
      TextView pinError = (TextView) h_2.r(rootView, id);
      if (pinError == null) {
        break missingId;
      }

      id = R.id.pinInput;
      TextInputEditText pinInput = (TextInputEditText) h_2.r(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pinSubmitBtn;
      Button pinSubmitBtn = (Button) h_2.r(rootView, id);
      if (pinSubmitBtn == null) {
        break missingId;
      }

      id = R.id.removeDeviceOwnerBtn;
      Button removeDeviceOwnerBtn = (Button) h_2.r(rootView, id);
      if (removeDeviceOwnerBtn == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = (Button) h_2.r(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = (Button) h_2.r(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.screenOffEndInput;
      TextInputEditText screenOffEndInput = (TextInputEditText) h_2.r(rootView, id);
      if (screenOffEndInput == null) {
        break missingId;
      }

      id = R.id.screenOffStartInput;
      TextInputEditText screenOffStartInput = (TextInputEditText) h_2.r(rootView, id);
      if (screenOffStartInput == null) {
        break missingId;
      }

      id = R.id.screensaverInput;
      TextInputEditText screensaverInput = (TextInputEditText) h_2.r(rootView, id);
      if (screensaverInput == null) {
        break missingId;
      }

      id = R.id.screensaverUrlInput;
      TextInputEditText screensaverUrlInput = (TextInputEditText) h_2.r(rootView, id);
      if (screensaverUrlInput == null) {
        break missingId;
      }

      id = R.id.selectAppBtn;
      Button selectAppBtn = (Button) h_2.r(rootView, id);
      if (selectAppBtn == null) {
        break missingId;
      }

      id = R.id.serverStatusText;
      TextView serverStatusText = (TextView) h_2.r(rootView, id);
      if (serverStatusText == null) {
        break missingId;
      }

      id = R.id.serverUrlText;
      TextView serverUrlText = (TextView) h_2.r(rootView, id);
      if (serverUrlText == null) {
        break missingId;
      }

      // The SwitchMaterial lookups sit together only because their names share a prefix and the
      // steps are sorted by name; the order decides nothing but which missing id is reported when
      // several are absent at once.
      id = R.id.switch24hFormat;
      SwitchMaterial switch24hFormat = (SwitchMaterial) h_2.r(rootView, id);
      if (switch24hFormat == null) {
        break missingId;
      }

      id = R.id.switchAutoLaunch;
      SwitchMaterial switchAutoLaunch = (SwitchMaterial) h_2.r(rootView, id);
      if (switchAutoLaunch == null) {
        break missingId;
      }

      id = R.id.switchAutoReload;
      SwitchMaterial switchAutoReload = (SwitchMaterial) h_2.r(rootView, id);
      if (switchAutoReload == null) {
        break missingId;
      }

      id = R.id.switchDailyReboot;
      SwitchMaterial switchDailyReboot = (SwitchMaterial) h_2.r(rootView, id);
      if (switchDailyReboot == null) {
        break missingId;
      }

      id = R.id.switchDesktopMode;
      SwitchMaterial switchDesktopMode = (SwitchMaterial) h_2.r(rootView, id);
      if (switchDesktopMode == null) {
        break missingId;
      }

      id = R.id.switchExternalApp;
      SwitchMaterial switchExternalApp = (SwitchMaterial) h_2.r(rootView, id);
      if (switchExternalApp == null) {
        break missingId;
      }

      id = R.id.switchKioskMode;
      SwitchMaterial switchKioskMode = (SwitchMaterial) h_2.r(rootView, id);
      if (switchKioskMode == null) {
        break missingId;
      }

      id = R.id.switchPinToScreen;
      SwitchMaterial switchPinToScreen = (SwitchMaterial) h_2.r(rootView, id);
      if (switchPinToScreen == null) {
        break missingId;
      }

      id = R.id.switchScreenOffEnabled;
      SwitchMaterial switchScreenOffEnabled = (SwitchMaterial) h_2.r(rootView, id);
      if (switchScreenOffEnabled == null) {
        break missingId;
      }

      id = R.id.switchScreenOffUse24h;
      SwitchMaterial switchScreenOffUse24h = (SwitchMaterial) h_2.r(rootView, id);
      if (switchScreenOffUse24h == null) {
        break missingId;
      }

      id = R.id.switchScreenOn;
      SwitchMaterial switchScreenOn = (SwitchMaterial) h_2.r(rootView, id);
      if (switchScreenOn == null) {
        break missingId;
      }

      id = R.id.switchShowNavButtons;
      SwitchMaterial switchShowNavButtons = (SwitchMaterial) h_2.r(rootView, id);
      if (switchShowNavButtons == null) {
        break missingId;
      }

      id = R.id.switchShowOverlay;
      SwitchMaterial switchShowOverlay = (SwitchMaterial) h_2.r(rootView, id);
      if (switchShowOverlay == null) {
        break missingId;
      }

      id = R.id.switchStatusBar;
      SwitchMaterial switchStatusBar = (SwitchMaterial) h_2.r(rootView, id);
      if (switchStatusBar == null) {
        break missingId;
      }

      id = R.id.switchTestMode;
      SwitchMaterial switchTestMode = (SwitchMaterial) h_2.r(rootView, id);
      if (switchTestMode == null) {
        break missingId;
      }

      id = R.id.switchWebServer;
      SwitchMaterial switchWebServer = (SwitchMaterial) h_2.r(rootView, id);
      if (switchWebServer == null) {
        break missingId;
      }

      // When all views are present the order of lookups has no effect on the result; moving a step
      // changes only which absent id wins the error message.
      id = R.id.urlInput;
      TextInputEditText urlInput = (TextInputEditText) h_2.r(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      id = R.id.webPasswordInput;
      TextInputEditText webPasswordInput = (TextInputEditText) h_2.r(rootView, id);
      if (webPasswordInput == null) {
        break missingId;
      }

      id = R.id.webPortInput;
      TextInputEditText webPortInput = (TextInputEditText) h_2.r(rootView, id);
      if (webPortInput == null) {
        break missingId;
      }

      // Last lookup: getting past this check means every id was found, so the constructor call
      // below receives no null argument.
      id = R.id.wifiSettingsBtn;
      Button wifiSettingsBtn = (Button) h_2.r(rootView, id);
      if (wifiSettingsBtn == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only here, after all lookups; a root of another type fails
      // with ClassCastException even though every child view was found. The arguments must stay in
      // the constructor's parameter order, since many adjacent ones share a type and a swap would
      // not be caught when compiling.
      return new ActivitySettingsBinding((FrameLayout) rootView, adminUrlText,
          autoReloadMinutesInput, brightnessSeekBar, brightnessValue, clearCertsBtn, copyUrlBtn,
          dailyRebootTimeInput, deviceIpText, deviceOwnerStatus, exitKioskBtn,
          externalAppPackageInput, kioskExitTapsInput, licenseBtn, licenseContainer, licenseHint,
          licenseStatus, licenseTitle, mainContainer, maxAttemptsInput, pinCodeInput, pinContainer,
          pinError, pinInput, pinSubmitBtn, removeDeviceOwnerBtn, resetBtn, saveBtn,
          screenOffEndInput, screenOffStartInput, screensaverInput, screensaverUrlInput,
          selectAppBtn, serverStatusText, serverUrlText, switch24hFormat, switchAutoLaunch,
          switchAutoReload, switchDailyReboot, switchDesktopMode, switchExternalApp, switchKioskMode,
          switchPinToScreen, switchScreenOffEnabled, switchScreenOffUse24h, switchScreenOn,
          switchShowNavButtons, switchShowOverlay, switchStatusBar, switchTestMode, switchWebServer,
          urlInput, webPasswordInput, webPortInput, wifiSettingsBtn);
    }
    // The labeled block is left only through a break, so id still holds the first id that was not
    // found, and no later id was looked up. getResourceName turns it into a full name, for example
    // "com.galravik.kiosk:id/saveBtn" when the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding object is returned and the views found before the failure,
    // held only in locals of the block, are dropped; the message is the fixed prefix joined to the
    // resource name through concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
