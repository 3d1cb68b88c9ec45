// Stand-in for PickerView's OnOptionsSelectChangeListener (com.bigkoo.pickerview, not served): the
// choice while it moves, before it is confirmed.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
