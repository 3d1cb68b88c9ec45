/*
 * Shows one of two device fragments in the act_my_dev_fl container: a connected view when
 * DeviceComponent reports a live connection, otherwise a not-connected view. The choice is made
 * once in initListeners. After that it is kept current by BleEvents.ConnectionStatus events from
 * the bus and by the connected fragment's disconnect callback. The connected fragment is kept in a
 * field and reused, and the activity sets itself as its disconnect listener each time it is shown.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.fragment.device.DeviceConnectFragment;
import com.mivolor.etoolc.fragment.device.DeviceNoConnectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDevAct extends MyBaseAct implements DeviceConnectFragment.OnDisConnectListener {

    @BindView(R.id.act_my_dev_fl)
    FrameLayout actMyDevFl;

    /**
     * Created the first time it is needed and never cleared, so a later CONNECT_SUCCESS shows the
     * same instance again.
     */
    private DeviceConnectFragment connectedFragment;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_mydev;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        // 当前已经连接了设备
        DeviceComponent service = DeviceComponent.getInstance();
        // Reads the connection state at setup only. Later changes arrive through onMessageEvent.
        if (service.isConnected()) {
            connectedFragment = DeviceConnectFragment.newInstance();
            showFragment(connectedFragment, R.id.act_my_dev_fl);
            // The listener is attached after showFragment, guarded in case newInstance returned
            // null.
            if (connectedFragment != null) {
                connectedFragment.setOnDisConnectListener(this);
            }

        } else {
            showFragment(DeviceNoConnectFragment.newInstance(), R.id.act_my_dev_fl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.ConnectionStatus event) {
        // 处理蓝牙连接状态
        EBleConnectionStatus status = event.getStatus();
        // Logs every status, including those the switch ignores.
        Logger2.logError("[我的翻译棒] ble 连接状态 status: " + event.getStatus());
        switch (status) {
            case CONNECT_SUCCESS:
                if (this.connectedFragment == null) {
                    connectedFragment = DeviceConnectFragment.newInstance();
                }
                showFragment(connectedFragment, R.id.act_my_dev_fl);

                if (connectedFragment != null) {
                    connectedFragment.setOnDisConnectListener(this);
                }
                break;
            // Refused, dismissed and failed all fall back to the not-connected view, with a new
            // fragment instance made each time.
            case CONNECT_REFUSED:
            case CONNECT_DISMISS:
            case CONNECT_FAILED:
                showFragment(DeviceNoConnectFragment.newInstance(), R.id.act_my_dev_fl);
                break;
            // Any other status leaves the current fragment in place.
            default:

                break;
        }
    }

    /**
     * 断开连接后执行
     */
    @Override
    public void onDisConnect() {
        // connectedFragment is kept, so a later reconnect shows that same instance.
        showFragment(DeviceNoConnectFragment.newInstance(), R.id.act_my_dev_fl);
    }
}
