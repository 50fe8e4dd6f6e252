/*
 * The activity records itself in the static Instance and forwards every lifecycle, result, intent
 * and permission callback to Interface. Create, destroy and activity results also go to SDKAPI.
 * Each override calls super first, so the engine handles an event before either SDK does. It also
 * starts AloneHelper when asked and checks runtime permissions for the engine.
 */
package com.cocos.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.PelnoVia.Interface;
import com.alritra.gamesdk.api.SDKAPI;
import com.cocos.game.SDK.AloneHelper;
import com.cocos.lib.CocosActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: it hands its lifecycle to the aggregate API (Interface) and to the game SDK.
 */
public class AppActivity extends CocosActivity {
    /**
     * Set in onCreate and never cleared, so it holds the most recently created activity, or null
     * before any onCreate.
     */
    public static AppActivity Instance;

    /**
     * Tags this activity's permission request; onRequestPermissionsResult does not filter on it
     * and forwards every result to Interface.
     */
    private static final int REQUEST_GAME_PERMISSION = 1001;
    /** The runtime permissions the manifest declares. */
    private static final String[] GAME_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    public static Context getContext() {
        return Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        // SDKAPI receives the new activity before Interface does.
        SDKAPI.getIns().onActivityCreate(this);
        Interface.onActivityCreate(this, savedInstanceState);
    }

    public void initTYSDK() {
        AloneHelper.init(this, this);
    }

    /**
     * 1 when every runtime permission is granted; otherwise asks for the missing ones and gives 0.
     */
    public int reqGamePermission() {
        // Below API 33 (TIRAMISU), no runtime request applies to POST_NOTIFICATIONS, so 1 is
        // returned without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 1;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : GAME_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return 1;
        }
        // The request is asynchronous: 0 means the permission was asked for, not denied, and the
        // answer arrives in onRequestPermissionsResult.
        requestPermissions(missing.toArray(new String[0]), REQUEST_GAME_PERMISSION);
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Interface.onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Interface.onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Interface.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Interface.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Interface.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here too SDKAPI is told before Interface, and both calls come after super.onDestroy.
        SDKAPI.getIns().onActivityDestroy(this);
        Interface.onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receivers get every result; requestCode is not checked here.
        SDKAPI.getIns().onActivityResult(this, requestCode, resultCode, data);
        Interface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Interface.onActivityNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Interface.onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
