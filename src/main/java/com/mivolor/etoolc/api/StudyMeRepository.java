package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.BabyInfoBean;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.WxiuXiuBean;
import com.mivolor.etoolc.dto.DrawItemDto;
import com.mivolor.etoolc.fragment.main.StudyMeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Me tab's rows (their tags are what DrawerPresenter opens), the repair page's address, and
 * what the screens it opens send: feedback and the child's profile.
 */
public class StudyMeRepository {

    public List<DrawItemDto> getDrawItems(StudyMeFragment fragment) {
        List<DrawItemDto> items = new ArrayList<>();
        items.add(item(R.mipmap.me_device, fragment.getString(R.string.dev_title), 0));
        items.add(item(R.mipmap.me_baby, fragment.getString(R.string.me_baby), 1));
        items.add(item(R.mipmap.me_book, fragment.getString(R.string.me_book), 3));
        items.add(item(R.mipmap.me_feedback, fragment.getString(R.string.me_feedback), 4));
        items.add(item(R.mipmap.me_hotline, fragment.getString(R.string.me_hotline), 5));
        items.add(item(R.mipmap.me_repair, fragment.getString(R.string.me_repair), 6));
        items.add(item(R.mipmap.me_setting, fragment.getString(R.string.setting), 7));
        return items;
    }

    private static DrawItemDto item(int res, String title, int tag) {
        return DrawItemDto.builder().res(res).title(title).tag(tag).build();
    }

    public void getUrl(SimpleCallback<WxiuXiuBean> callback) {
        BackendCall.get(WxiuXiuBean.class, "user/maintain", Collections.emptyMap(), callback);
    }

    public void sendFeedback(String content, String contact, SimpleCallback<BaseHttpResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        BackendCall.post(BaseHttpResponse.class, "feedback/add", params, callback);
    }

    public void getBabyInfo(SimpleCallback<BabyInfoBean> callback) {
        BackendCall.get(BabyInfoBean.class, "baby/info", Collections.emptyMap(), callback);
    }

    public void saveBabyInfo(BabyInfoBean.ResultBean baby, SimpleCallback<BabyInfoBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", baby.getNickname());
        params.put("sex", baby.getSex());
        params.put("school", baby.getSchool());
        params.put("grade", baby.getGrade());
        BackendCall.post(BabyInfoBean.class, "baby/update", params, callback);
    }
}
