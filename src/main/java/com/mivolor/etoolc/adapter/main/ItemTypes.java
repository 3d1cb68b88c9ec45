/*
 * Maps a TranslateResultModel's feedback status to one of the integer view types. Each main-list
 * delegate calls getItemType and claims an item only when the result equals its own constant.
 * While these constants stay distinct, each item is claimed by at most one delegate.
 */
package com.mivolor.etoolc.adapter.main;

import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.enums.FeedbackEnum;

public class ItemTypes {
    public static int TYPE_NONE = 2;
    public static int TYPE_ERROR = 6;
    public static int TYPE_LISTENER = 7;
    public static int TYPE_LOADING = 8;
    public static int TYPE_NO_SEARCH = 9;
    public static int TYPE_EXPAND = 10;
    public static int TYPE_TRANSLATOR = 11;

    // maps the model's feedback status to a list item type; unknown states show as error
    public static int getItemType(TranslateResultModel translateResultModel) {
        // A null model gets the error row instead of failing on getFeedback.
        if (translateResultModel == null) {
            return TYPE_ERROR;
        }

        // The statuses are checked in order and the first match wins. If two enum entries shared a
        // status value, the item would resolve to the earlier branch.
        if (translateResultModel.getFeedback() == FeedbackEnum.STATUS_LISTENER.getStatus()) {
            return TYPE_LISTENER;
        } else if (translateResultModel.getFeedback() == FeedbackEnum.STATUS_LOADING.getStatus()) {
            return TYPE_LOADING;
        } else if (translateResultModel.getFeedback() == FeedbackEnum.NONE.getStatus()) {
            return TYPE_NONE;
        } else if (translateResultModel.getFeedback() == FeedbackEnum.STATUS_NO_SEARCH.getStatus()) {
            return TYPE_NO_SEARCH;
        } else if (translateResultModel.getFeedback() == FeedbackEnum.ExpandList.getStatus()){
            return TYPE_EXPAND;
        } else if(translateResultModel.getFeedback() == FeedbackEnum.Translator_model.getStatus()){
            return TYPE_TRANSLATOR ;
        }else if(translateResultModel.getFeedback() == FeedbackEnum.STATUS_ERROR.getStatus()){
            return TYPE_ERROR;
        }
        return TYPE_ERROR;
    }
}
