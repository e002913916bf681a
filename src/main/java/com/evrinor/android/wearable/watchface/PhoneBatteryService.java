/*
 * Runs on the phone and answers watch requests for the phone battery level. A battery broadcast
 * receiver keeps batteryState current, and each message on "/phone_battery" starts a worker thread
 * that sends the level to every connected node as a DataMap on SpottedActivity.PATH_WITH_FEATURE.
 * onCreate registers the receiver and connects the client, and onDestroy undoes both. batteryState
 * is written on the main thread and read on the worker thread.
 */
package com.evrinor.android.wearable.watchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class PhoneBatteryService extends WearableListenerService implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = "DigitalListenerService";

  private GoogleApiClient mGoogleApiClient;

  /**
   * Fraction from 0 to 1. It stays 0.8 until the first battery broadcast arrives.
   */
  private float batteryState = 0.8f;

  final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Reads the level as a percentage, e.g. 57 becomes 0.57. A missing extra gives 0.
      batteryState = intent.getIntExtra("level", 0) / 100.0f;
    }
  };

  /**
   * Replies to a battery request by sending the phone battery level to every connected node.
   */
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    if (messageEvent.getPath().equals("/phone_battery"))
      new Thread(new Runnable() {
        @Override
        public void run() {
          NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
          for (Node node : nodes.getNodes()) {
            // Each node gets its own map with the same single key.
            DataMap config = new DataMap();
            config.putFloat("PHONE_BATTERY", batteryState);
            byte[] rawData = config.toByteArray();
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                SpottedActivity.PATH_WITH_FEATURE, rawData).await();
            // A failed send is only logged; there is no retry.
            if (!result.getStatus().isSuccess())
              Log.e("test", "error");
            else {
              Log.i("test", "success!! sent to: " + node.getDisplayName());
            }
          }
        }
      }).start();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level soon
    // after registering, not only on the next change.
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    this.registerReceiver(batteryReceiver, ifilter);
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Wearable.API)
        .build();
    mGoogleApiClient.connect();
  }

  @Override
  public void onDestroy() {
    this.unregisterReceiver(this.batteryReceiver);
    mGoogleApiClient.disconnect();
    super.onDestroy();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // The connection callbacks only log, and only when debug logging is enabled for TAG.
    if (Log.isLoggable(TAG, Log.DEBUG))
      Log.d(TAG, "onConnected: " + connectionHint);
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
}
