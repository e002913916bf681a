/*
 * Phone-side settings screen for the watch face. The live config is kept in SharedPreferences
 * "SpottedWatch", and each named preset is kept in "SpottedWatch" plus its name, with the names
 * listed in a string set. Each change is committed first, then passed to headerView and, when a
 * peer id is known, messaged to the watch. onCreate initialises the header before building the
 * config groups, the Wearable client connects in onStart and disconnects in onStop, and
 * onConnected requests the watch's data item or shows a dialog when there is no peer.
 */
package com.evrinor.android.wearable.watchface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.evrinor.mylibrary.DefaultConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpottedActivity extends Activity implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    ResultCallback<DataApi.DataItemResult> {

  private static final String TAG = "DigitalWatchFaceConfig";

  private HeaderView headerView;

  private GoogleApiClient mGoogleApiClient;

  private String mPeerId;

  private WatchView watchView;

  private Typeface defaultFont;
  List<ConfigGroup> groups;
  final String presetsKey = "PRESETS";

  public void renamePreset(String preset, String newName) {
    // The preset must be read before its file is cleared, or the values to copy would already be
    // gone. The name set is updated before the values are written under the new name.
    DataMap config = readConfig(preset);
    getPreferences(preset).edit().clear().commit();
    removePresetName(preset);
    addPresetName(newName);
    DefaultConfig.saveConfig(getPreferences(newName).edit(), config);
  }

public DataMap readConfig(String name) {
    // Only keys actually saved in the preset are returned, with no defaults filled in.
    return DefaultConfig.getWithoutDefaults(getPreferences(name));
}

  public void loadPreset(String name) {
    loadPreset(readConfig(name));
  }

  public void loadPreset(DataMap preset) {
    // After writing the preset into the live prefs, the merged config is pushed to the header and
    // watch, and each config element refreshes its own state from it.
    DefaultConfig.saveConfig(getPreferences().edit(), preset);
    updateConfig(readConfig());
    for (ConfigGroup group : groups)
      for (ConfigElem elem : group.elems) {
        elem.updateFrom(readConfig());
      }
  }

  public DataMap readConfig() {
    return DefaultConfig.getWithDefaults(getPreferences());
  }

  public ConfigGroup getPresetsGroup() {
    // Relies on ConfigData putting the presets group last. An empty list would throw here.
    return groups.get(groups.size() - 1);
  }

  List<String> groupTitles;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_digital_watch_face_config);

    headerView = findViewById(R.id.header_view);
    defaultFont = Typeface.createFromAsset(getAssets(), "Exo-Regular.otf");
    // Must come before ConfigData.getData, which receives headerView, and before any updateConfig
    // call, since headerView's drawer is only created in initialize.
    headerView.initialize(this, defaultFont);

    groups = ConfigData.getData(this, headerView, readConfig());
    groupTitles = new ArrayList<>();
    for (ConfigGroup g : groups)
      groupTitles.add(g.title);
    // Peer id supplied by the watch face companion intent. When it is null, no changes are
    // messaged and onConnected shows the no-device dialog.
    mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Wearable.API)
        .build();

    watchView = findViewById(R.id.watch_view);
    watchView.initialize(defaultFont, this);
    watchView.setConfigData(groups);
  }

  @Override
  protected void onStart() {
    super.onStart();
    mGoogleApiClient.connect();
  }

  @Override
  protected void onStop() {
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
      mGoogleApiClient.disconnect();
    super.onStop();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    if (Log.isLoggable(TAG, Log.DEBUG))
      Log.d(TAG, "onConnected: " + connectionHint);

    if (mPeerId != null) {
      Uri.Builder builder = new Uri.Builder();
      Uri uri = builder.scheme("wear").path(SpottedActivity.PATH_WITH_FEATURE).authority(mPeerId).build();
      Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(this);
    } else
      displayNoConnectedDeviceDialog();
  }

  public static final String PATH_WITH_FEATURE = "/watch_face_config/Spotted";

  @Override
  public void onResult(DataApi.DataItemResult dataItemResult) {
    if (dataItemResult.getStatus().isSuccess()) {
      if (dataItemResult.getDataItem() != null) {
        DataItem config = dataItemResult.getDataItem();
        DataMapItem map = DataMapItem.fromDataItem(config);
        DataMap dataMap = map.getDataMap();
      }
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    if (Log.isLoggable(TAG, Log.DEBUG))
      Log.d(TAG, "onConnectionSuspended: " + cause);
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    if (Log.isLoggable(TAG, Log.DEBUG))
      Log.d(TAG, "onConnectionFailed: " + result);
  }

  private void displayNoConnectedDeviceDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String messageText = getResources().getString(R.string.title_no_device_connected);
    String okText = getResources().getString(R.string.ok_no_device_connected);

    builder.setMessage(messageText)
        .setCancelable(false)
        .setPositiveButton(okText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
          }
        });
    AlertDialog alert = builder.create();
    alert.show();
  }

  public SharedPreferences getPreferences() {
    // The live config uses the empty name, so a preset with an empty name would share its file. A
    // preset named "Night" lives in "SpottedWatchNight".
    return getPreferences("");
  }

public SharedPreferences getPreferences(String name) {
    return getSharedPreferences("SpottedWatch" + name, MODE_PRIVATE);
}

  public void updateInt(String configKey, int value) {
    // The DataMap passed on holds only the changed key. commit writes synchronously before it is
    // sent.
    DataMap newConfig = new DataMap();
    newConfig.putInt(configKey, value);
    getPreferences().edit().putInt(configKey, value).commit();
    updateConfig(newConfig);
  }

  public void updateString(String configKey, String value) {
    DataMap newConfig = new DataMap();
    newConfig.putString(configKey, value);
    getPreferences().edit().putString(configKey, value).commit();
    updateConfig(newConfig);
  }

  public void updateFloat(String configKey, float value) {
    DataMap newConfig = new DataMap();
    newConfig.putFloat(configKey, value);
    getPreferences().edit().putFloat(configKey, value).commit();
    updateConfig(newConfig);
  }

  public Set<String> getPresetNames() {
    // Android forbids changing the set that getStringSet returns, so the add and remove methods
    // copy it into a new HashSet before editing.
    return getPreferences().getStringSet(presetsKey, new HashSet<String>());
  }

  public void removePresetName(String name) {
    Set<String> presets = new HashSet<>();
    for (String preset : getPresetNames())
      presets.add(preset);
    // Removing a name that is not present leaves the set unchanged but still rewrites it.
    presets.remove(name);
    getPreferences().edit().putStringSet(presetsKey, presets).commit();
  }

  public void addPresetName(String name) {
    Set<String> presets = new HashSet<>();
    for (String preset : getPresetNames())
      presets.add(preset);
    presets.add(name);
    getPreferences().edit().putStringSet(presetsKey, presets).commit();
  }

  public void updateConfig(DataMap newConfig) {
    // headerView is always updated. The message to the watch is sent without waiting for its
    // result, and only when a peer id is known.
    byte[] rawData = newConfig.toByteArray();
    headerView.updateConfig(newConfig);
    if (mPeerId != null) {
      Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);
    }
  }
}
