/*
 * Feeds an ExpandableListView with translation results read from a TranslateResultModel. Each word
 * entry in the model's word list becomes a group row showing the word and its semantic key/value
 * lines, and each of that entry's examples becomes a child row. Rows are recycled through view
 * holders stored in the view tags. Tapping a group row's image asks the fragment presenter's
 * WordRepository to download the word's audio. On success the flow either joins the download with
 * a local .g722 file and plays it through BleAudioSender, or hands the download path to the
 * presenter and starts TTS for the first semantic value. The adapter keeps no copy of the data and
 * reads the model on every call.
 */
package com.mivolor.etoolc.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.WordRepository;
import com.mivolor.etoolc.bean.RefNewBean;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.fragment.main.MainTranslateFragment;
import com.mivolor.etoolc.tts.TTSFactory;

import java.io.File;
import java.util.List;

public class MainTranslateAdapter extends BaseExpandableListAdapter {
    /**
     * Every count and row lookup reads getWordListBean().getData() from this object at call time,
     * so it must hold a non-null word list before the list view asks for rows.
     */
    private TranslateResultModel dataHolder;
    /**
     * Used to reach the presenter and its WordRepository model in the audio flow, and the hosting
     * activity for the error dialog.
     */
    private MainTranslateFragment fragment;


    public MainTranslateAdapter(MainTranslateFragment fragment, TranslateResultModel dataHolder) {
        this.fragment = fragment;
        this.dataHolder = dataHolder;
    }

    //一级item的size
    @Override
    public int getGroupCount() {
        // One group per word entry in the model.
        return dataHolder.getWordListBean().getData().size();
    }

    //二级item的size
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's children are its examples, so a word with an empty examples list expands to no
        // rows.
        return dataHolder.getWordListBean().getData().get(groupPosition).getExamples().size();
    }

    //获得一级item的对象
    @Override
    public Object getGroup(int groupPosition) {
        return dataHolder.getWordListBean().getData();
    }

    //获得二级item的对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataHolder.getWordListBean().getData().get(groupPosition).getExamples().get(childPosition);
    }

    @Override//一级item的id
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id names a row only within the current data order.
        return groupPosition;
    }

    @Override//二级item的id
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override//获取一级item所在布局
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Inflate only when there is no recycled view; the holder is cached in the tag so the
        // findViewById lookups run once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_partent, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled view still shows the previous group's arrow icon.
        if (isExpanded) {
            holder.arrowView.setImageResource(R.mipmap.jiantou_shang);
        } else {
            holder.arrowView.setImageResource(R.mipmap.jiantou_xia);
        }

        List<RefNewBean.ResultBean.WordListBean.DataBean> data = dataHolder.getWordListBean().getData();
        // With exactly one word entry the arrow is hidden; INVISIBLE keeps its space so the row
        // layout does not shift. Two or more entries show it.
        if (data != null && data.size() == 1) {
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        RefNewBean.ResultBean.WordListBean.DataBean dataBean = data.get(groupPosition);
        holder.titleView.setText(dataBean.getWord());

        // Builds one line per semantic, with the key and value joined without a separator. For
        // example, key "n." and value "apple" give "n.apple\n"; the last line also ends in a
        // newline.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < dataBean.getSemantics().size(); i++) {
            stringBuffer.append(dataBean.getSemantics().get(i).getKey());
            stringBuffer.append(dataBean.getSemantics().get(i).getValue());
            stringBuffer.append("\n");
        }

        holder.infoView.setText(stringBuffer.toString());
        // The listener is replaced on each bind, so a recycled view plays the entry it currently
        // shows rather than an earlier one.
        holder.imageView.setOnClickListener(v -> {
            playWordAudio(dataBean, v);
        });
        return convertView;
    }


    /**
     * Starts the download of dataBean.getAudio() through the repository; all further work happens
     * in the callback.
     */
    private void playWordAudio(RefNewBean.ResultBean.WordListBean.DataBean dataBean, View view) {
        Logger2.logError("点击title  单词 %s", dataBean.getWord());

        WordRepository repository = fragment.getPresenter().getModel();
        repository.downloadAudio(dataBean.getAudio(), new SimpleCallback<String>() {
            // The local file path is built from the TTS base path, an audio folder and the first
            // semantic value with a .g722 suffix, so the entry needs at least one semantic.
            @Override
            public void onSuccess(String audioTextPath) {
                //判断服务器名字对应的本地文本音频是否存在
                String path = TtsComponent.getInstance().getTtsConfig().getBasePath()
                        + "/audio/" + dataBean.getSemantics().get(0).getValue() + ".g722";
                Logger2.logError("[MainTranslateAdapter] 11 path %s", path);
                File file = new File(path);
                boolean exists = file.exists();
                Logger2.logError("[MainTranslateAdapter] 11 exists %s", exists);
                // The downloaded file's bytes come first and the local word bytes follow, and the
                // joined buffer is played as one segment.
                if (exists) {
                    byte[] contentBytes = repository.readAudioFile(audioTextPath);
                    byte[] word = repository.readAudioFile(path);
                    byte[] allBytes = repository.concatBytes(contentBytes, word);
                    BleAudioSender.getInstance().playSegment(allBytes, -1);
                } else {
                    // The download path is stored on the presenter before TTS starts, so it is
                    // already set when the TTS text is sent.
                    fragment.getPresenter().setCurrentAudioPath(audioTextPath);
                    TTSFactory.getInstance().start();
                    TTSFactory.getInstance().sendText(dataBean.getSemantics().get(0).getValue());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On download failure the user sees a dialog and the TTS_ERROR clip is played
                // instead.
                DialogHelper.show(fragment.getActivity(), "播报失败");
                BleAudioSender.getInstance().playRawResource(EAIError.TTS_ERROR);
            }
        });
    }

    @Override//获取二级item所在布局
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExampleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_child_item, parent, false);
            holder = new ExampleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExampleViewHolder) convertView.getTag();
        }
        List<RefNewBean.ResultBean.WordListBean.DataBean> data = dataHolder.getWordListBean().getData();
        RefNewBean.ResultBean.WordListBean.DataBean.ExamplesBean examplesBean = data.get(groupPosition).getExamples().get(childPosition);
        holder.titleView.setText(examplesBean.getKey());
        holder.infoView.setText(examplesBean.getValue());
        if (childPosition == 0) {
            holder.exampleMark.setVisibility(View.VISIBLE);
        } else {
            holder.exampleMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    @Override//指定位置上的二级item是否可以选中
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override//一级item id是否稳定
    public boolean hasStableIds() {
        return true;
    }

    static class GroupViewHolder {
        TextView titleView;
        TextView infoView;
        ImageView arrowView;
        ImageView imageView;

        public GroupViewHolder(View view) {
            titleView = view.findViewById(R.id.item_title_world_user);
            infoView = view.findViewById(R.id.item_info);
            arrowView = view.findViewById(R.id.jiantou);
            imageView = view.findViewById(R.id.img);
        }
    }

    static class ExampleViewHolder {
        TextView titleView;
        TextView infoView;
        View exampleMark;

        public ExampleViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_title);
            infoView = view.findViewById(R.id.tv_info);
            exampleMark = view.findViewById(R.id.liju);
        }
    }
}
