/*
 * Shows the page for a bound device that is not connected, with a title bar, a back button and one
 * button that forgets the device. Pressing that button resets DeviceComponent and clears the
 * stored binding. It then posts a transfer progress event of 0 on the default EventBus and closes
 * the activity.
 */
package com.mivolor.etoolc.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.event.TransferEvents;

import org.greenrobot.eventbus.EventBus;

public class DeviceNoConnectFragment extends BaseFragment  {
    /**
     * Helper that sets the title text and wires the back button. This fragment uses it for nothing
     * else.
     */
    private BackClickBinder presenter;
    private ImageView backView;
    private TextView titleText;
    private Button noBindButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_my_dev_no_connect;
    }

    @Override
    protected void initPresenter() {
        presenter = new BackClickBinder();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        backView = view.findViewById(R.id.act_main_draw_heard_img);
        titleText = view.findViewById(R.id.title_tv);
        noBindButton = view.findViewById(R.id.dev_act_no_btn);
    }

    @Override
    protected void initListener() {
        // The title comes from the my-device string resource.
        presenter.bindTitleAndBack(getActivity(), titleText, backView, getString(R.string.main_left_title_my_dev));
        // 1000 is the throttle window passed to ViewClicks.
        ViewClicks.throttleClicks(noBindButton, 1000, this::onUnbindClick);
    }

    private void onUnbindClick(View view) {
        DeviceComponent.getInstance().reset();
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.BindDeviceInfo, ""); // 清除绑定设备信息
        // A progress event of 0 is broadcast to any subscriber before the activity closes.
        EventBus.getDefault().post(new TransferEvents.Progress(0));
        getActivity().finish();
    }


    public static DeviceNoConnectFragment newInstance() {
        return new DeviceNoConnectFragment();
    }
}
