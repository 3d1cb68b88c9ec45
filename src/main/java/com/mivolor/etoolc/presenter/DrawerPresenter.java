/*
 * Fills the side drawer's RecyclerView with rows from the repository and routes row taps to
 * screens, a dial intent or a fetched web page. initDrawer must run first: it stores the fragment
 * and creates the adapter that openRepairPage and refreshFirstItem later use. Each row's tag
 * selects both its extra binding and its click action. Tag 4 gets a fixed height, and tag 0 shows
 * the device's charge or connection state. showMaskedPhone works on its own, reading the phone
 * number from the user config.
 */
package com.mivolor.etoolc.presenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.widget.DividerItemDecoration;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.BabyInfoAct;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.activity.MyDevAct;
import com.mivolor.etoolc.activity.OpinionSecondAct;
import com.mivolor.etoolc.activity.StudySettingAct;
import com.mivolor.etoolc.activity.WebViewAct;
import com.mivolor.etoolc.api.StudyMeRepository;
import com.mivolor.etoolc.base.RecyclerAdapters;
import com.mivolor.etoolc.bean.WxiuXiuBean;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.studyme.BleStatusListener;
import com.mivolor.etoolc.dto.DrawItemDto;
import com.mivolor.etoolc.fragment.main.StudyMeFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class DrawerPresenter {
    private StudyMeRepository model;
    private CommonAdapter drawerAdapter;
    private BleStatusListener view;
    private StudyMeFragment fragment;

    public DrawerPresenter(BleStatusListener view, StudyMeRepository model) {
        this.view = view;
        this.model = model;
    }

    public void initDrawer(StudyMeFragment fragment) {
        this.fragment = fragment;
        // Each DrawItemDto is bound into item_main_draw with a divider. The binder reruns on every
        // rebind, so the device row's text reflects DeviceComponent only at bind time, and later
        // changes appear only once that row is rebound.
        List<DrawItemDto> drawItemDtos = model.getDrawItems(fragment);

        DividerItemDecoration divider = new DividerItemDecoration(fragment.getActivity(), 1, R.drawable.diver_main_title_language);

        drawerAdapter = RecyclerAdapters.setupDecorated(fragment.getActivity(),divider, fragment.getDrawerRecyclerView(), R.layout.item_main_draw, drawItemDtos, (holder, data, position) -> {
            holder.setImageResource(R.id.view_left_img, data.getRes());
            holder.setText(R.id.view_left_tv_one, data.getTitle());
            holder.setVisible(R.id.view_left_img_red, data.getShowRed() == 1);
            if (data.getTag() == 4) {
                // getDimension returns pixels as a float and the cast truncates it; the 20 passed
                // to setMargins is also in raw pixels.
                float with = fragment.getActivity().getResources().getDimension(R.dimen.dp_55);//意见反馈 item高度
                LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) with);
                ll_params.setMargins(0, 20, 0, 0);
                holder.getConvertView().setLayoutParams(ll_params);
            }else if(data.getTag() ==0){//设备管理显示电量
                holder.setVisible(R.id.view_left_tv_right,true);
                if(DeviceComponent.getInstance().isConnected()){//已连接
                    // Charge states 1 and 2 both show the charging label; any other value shows
                    // the battery level, where %% prints a literal percent, so a battery of 80
                    // reads as 电量80%.
                    if(DeviceComponent.getInstance().getChargeState() == 1 || DeviceComponent.getInstance().getChargeState() == 2){
                        holder.setText(R.id.view_left_tv_right,"充电中");
                    }else{
                        holder.setText(R.id.view_left_tv_right,String.format("电量%s%%",DeviceComponent.getInstance().getBattery()));
                    }
                }else{
                    holder.setText(R.id.view_left_tv_right,"未连接");
                }
            }
            // 1000ms内的重复点击只响应一次
            ViewClicks.throttleClicks(holder.getConvertView(), 1000L, (view) -> onItemClick(data, fragment, view));
        });
    }


    /**
     * Maps the row tag to its action; a tag with no case here, such as 2, makes the tap do
     * nothing.
     */
    private void onItemClick(DrawItemDto data, StudyMeFragment fragment, View view) {
        switch (data.getTag()) {
            case 0://我的设备
                fragment.navigateTo(MyDevAct.class);
                break;
            case 1://宝宝信息
                fragment.navigateTo(BabyInfoAct.class);
                break;
            case 3://我的教材
                fragment.navigateTo(MeBookAct.class);
                break;
            case 4://意见反馈
                fragment.navigateTo(OpinionSecondAct.class);
                break;
            case 5://客服热线
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                // CALL_PHONE grant.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4000000000"));
                fragment.getActivity().startActivity(intent);
                break;
            case 6://售后维修
                openRepairPage();
                break;
            case 7://设置
                fragment.navigateTo(StudySettingAct.class);
                break;
        }
    }

    /**
     * Asks the repository for the repair page URL and opens it in WebViewAct with a fixed title. A
     * nonzero ret and a failed request both show the same network message instead. Uses the
     * fragment stored by initDrawer.
     */
    private void openRepairPage() {
        model.getUrl(new SimpleCallback<WxiuXiuBean>() {
            @Override
            public void onSuccess(WxiuXiuBean bean) {
                if (bean.getRet() != 0) {
                    DialogHelper.showMessage(fragment.getActivity(), "请检查网络连接");
                    return;
                }
                Intent intent = new Intent(fragment.getActivity(), WebViewAct.class);
                intent.putExtra("url", bean.getResult().getMaintain_url());
                intent.putExtra("web", "售后维修");
                fragment.startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                DialogHelper.showMessage(fragment.getActivity(), "请检查网络连接");
            }
        });
    }

    /**
     * Rebinds only position 0, which reruns the binder for that row; needs initDrawer to have
     * created drawerAdapter.
     */
    public void refreshFirstItem() {
        drawerAdapter.notifyItemChanged(0);
    }

    public void showMaskedPhone(StudyMeFragment fragment) {
        String phoneNumber = UserConfigComponent.getInstance().getUserInfo().getResult().getPhone();
        // Keeps characters 0 to 2 and everything from index 7 on, with four asterisks between, so
        // an 11-character number shows its first three and last four characters; a string shorter
        // than 7 characters makes subSequence throw.
        String phoneFront = phoneNumber.subSequence(0, 3).toString();
        String phoneLast = phoneNumber.subSequence(7, phoneNumber.length()).toString();

        fragment.getPhoneTextView().setText(phoneFront + "****" + phoneLast);
    }

}
