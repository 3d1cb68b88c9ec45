/*
 * A search bar that inflates view_et_search into itself and works with three children found by id:
 * an input EditText, a cancel TextView and a delete ImageView. setOnComplite attaches the IME
 * search handling plus a watcher that shows the delete icon only while the input has text.
 * register adds a global-layout check that judges whether the soft keyboard is open and toggles
 * the cancel view to match. Clicks on cancel and delete run whatever listeners the caller passes
 * to cancel and delete.
 */
package com.mivolor.etoolc.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;

public class EtextSearch extends ConstraintLayout {

    private SearchViewHolder viewHolder;

    public EtextSearch(Context context) {
        super(context);
        initView(context);
    }

    public EtextSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EtextSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_et_search, this,true);
        viewHolder = new SearchViewHolder(contentView);
    }

    public void setHint(String hint) {
        viewHolder.input.setHint(hint);
    }

    /**
     * The editor action listener replaces any earlier one. Each call adds another TextWatcher,
     * though, so repeated calls repeat the visibility update on every change.
     */
    public void setOnComplite(EtextSearch.OnCompleteListener listener) {
        viewHolder.input.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(listener, v, actionId, event));
        viewHolder.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty input hides delete with GONE, so it takes no layout space, and typing
                // any character shows it again.
                viewHolder.deleteView.setVisibility(s.toString().isEmpty() ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only IME_ACTION_SEARCH reports text, read from input rather than from v. Returning true for
     * every action marks each one as consumed, so the framework's default handling is skipped for
     * all of them.
     */
    private boolean handleEditorAction(OnCompleteListener listener, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = viewHolder.input.getText().toString();
            Logger2.logError("search  text %s",text);
            if (listener != null){
                listener.onComplite(text);
            }
        }
        return true;
    }

    public void register(EtextSearch.OnKeyboardChangeListener listener) {
        // The check runs on every layout pass, so the listener fires repeatedly, not only when the
        // keyboard state changes. Each register call adds one more global layout listener.
        viewHolder.input.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            viewHolder.input.getWindowVisibleDisplayFrame(r);
            // The gap is the root height minus the bottom of the visible frame. For example, root
            // 2000 with a visible bottom of 1200 gives 800, which counts as open. A bottom of 1950
            // gives 50, which counts as closed.
            int heightDiff = viewHolder.input.getRootView().getHeight() - r.bottom;
            if (heightDiff > 200) {
                // 键盘弹起
                viewHolder.cancelView.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onChange(true);
                }
            } else {
                 // 键盘收起
                viewHolder.cancelView.setVisibility(GONE);
                if (listener != null) {
                    listener.onChange(false);
                }

            }
        });
    }

    public void cancel(OnClickListener listener) {
        viewHolder.cancelView.setOnClickListener(listener);
    }

    public void delete(OnClickListener listener) {
        viewHolder.deleteView.setOnClickListener(listener);
    }

    public void hideCancelButton(){
        viewHolder.cancelView.setVisibility(GONE);
    }

    /**
     * If setOnComplite has attached its watcher, clearing the text also hides the delete view.
     */
    public void clearText(){
        viewHolder.input.setText("");
    }

    public static class SearchViewHolder {
        EditText input;
        TextView cancelView;
        ImageView deleteView;

        public SearchViewHolder(View root) {
            input = root.findViewById(R.id.edit);
            cancelView = root.findViewById(R.id.cancel);
            deleteView = root.findViewById(R.id.delete);
        }
    }


    public interface OnKeyboardChangeListener {
        void onChange(boolean keyboardOpen);
    }
    public interface OnCompleteListener {
        void onComplite(String text);
    }
}
