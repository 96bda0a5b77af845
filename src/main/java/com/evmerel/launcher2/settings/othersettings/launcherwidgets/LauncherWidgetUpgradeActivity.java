/*
 * Shows the widget upgrade screen: a RecyclerView of widgets fed by LauncherWidgetUpgradeAdapter
 * and one button that starts or cancels an upgrade of all items. The activity registers its
 * adapter and itself as StateListener with the LauncherWidgetUpgradeManager singleton, then asks
 * it to load and classify widgets. It reacts to the manager's callbacks by relabeling the button
 * or finishing. The static upgradeAllowed flag decides whether the next press starts or cancels,
 * and it flips after each press made with a network. onDestroy removes the adapter and listener
 * from the singleton again.
 */
package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.evmerel.launcher2.ui.widget.LauncherWidgetUpgradeItemView;
import com.torviria.widget.button.VButton;
import com.torviria.widget.toolbar.VToolbar;

import app.callback.StateListener;
import app.launcher.accessibility.TalkBackManager;
import app.util3.LauncherUtilities;
import log2.Logger;

public class LauncherWidgetUpgradeActivity extends BasePreferenceActivity implements StateListener {
    private static final String TAG = "LauncherWidgetUpdateActivity";

    public LauncherWidgetUpgradeItemView upgradeItemView;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public LauncherWidgetUpgradeAdapter adapter;
    public VButton upgradeButton;

    /**
     * Static, so the start-or-cancel state is shared by all instances and survives the activity
     * being recreated.
     */
    public static boolean upgradeAllowed = true;

    public static boolean isUpgradeAllowed() {
        return upgradeAllowed;
    }

    /**
     * Returns the value passed in, which equals the new field value.
     */
    public static boolean setUpgradeAllowed(boolean upgradeAllowed) {
        LauncherWidgetUpgradeActivity.upgradeAllowed = upgradeAllowed;
        return upgradeAllowed;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LauncherUtilities.applyDefaultConfiguration(this);
    }

    @Override
    public void onVisibilityChanged(boolean visible, int style) {
        // The style check below runs last and sets the final text in every case. Hiding only
        // resets the flag, so the next press starts an upgrade again.
        if (visible) {
            upgradeButton.setText(getResources().getString(R.string.widget_upgrade_over));
        } else {
            upgradeAllowed = true;
        }
        if (style == 0) {
            upgradeButton.setText(getResources().getString(R.string.widget_upgrade_over));
        } else {
            upgradeButton.setText(getResources().getString(R.string.widget_upgrade_clear));
        }
    }

    @Override
    public void onShow() {
        Logger.d(TAG, "activity finished");
        finish();
    }

    @Override
    public void onHide() {
        upgradeButton.setText(getResources().getString(R.string.widget_upgrade_clear));
    }


    public final void loadUpgradeState() {
        LauncherWidgetUpgradeManager.getInstance().classifyWidgets();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_preference_widget_upgrade_activity);
        upgradeItemView = new LauncherWidgetUpgradeItemView(this);
        recyclerView = findViewById(R.id.widget_list);
        upgradeButton = findViewById(R.id.upgrade);


        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new LauncherWidgetUpgradeAdapter(this);

        // The adapter and listener are handed to the manager before loadAndRegister and
        // classifyWidgets run, so results from those calls have a target.
        LauncherWidgetUpgradeManager.getInstance().setAdapterAndListener(adapter, this);
        LauncherWidgetUpgradeManager.getInstance().loadAndRegister();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadUpgradeState();
        VToolbar vToolbar = findViewById(R.id.toolbar);
        vToolbar.setTitle(getResources().getString(R.string.widget_upgrade_title));
        vToolbar.D(false);
        vToolbar.C(2, 16.0f);


        vToolbar.setNavigationIcon(3859);
        // The navigation button only finishes the activity.
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, the press only shows a toast and leaves upgradeAllowed
                // unchanged. With a network, true starts an upgrade through handleButtonClick with
                // 0 and announces it for TalkBack, while false cancels waiting work. Either way
                // the flag then flips, so presses alternate between start and cancel.
                if (!(NetworkStateListener.getInstance().getCurrentNetworkType() == NetworkStateListener.NetworkType.NETWORK_NONE)) {
                    if (isUpgradeAllowed()) {
                        upgradeItemView.handleButtonClick(LauncherWidgetUpgradeActivity.this, 0);
                        TalkBackManager.getInstance().sendAnnouncement(getApplicationContext().getString(R.string.enter_upgrade));
                    } else {
                        LauncherWidgetUpgradeManager.getInstance().cancelWaiting();
                    }
                    setUpgradeAllowed(!isUpgradeAllowed());
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.network_status_none), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Clearing before super.onDestroy means the singleton keeps no reference to this activity
        // or its adapter.
        LauncherWidgetUpgradeManager.getInstance().clearQueues();
        LauncherWidgetUpgradeManager.getInstance().clearListener();
        LauncherWidgetUpgradeManager.getInstance().clearAdapter();
        super.onDestroy();

    }

}
