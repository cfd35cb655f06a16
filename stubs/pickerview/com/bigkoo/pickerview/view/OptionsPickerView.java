// Stand-in for Android-PickerView's OptionsPickerView (the library is not available here): a
// small working options picker. A Dialog holds the app's custom layout above one NumberPicker
// per non-empty column; the selection is kept (setSelectOptions or turning a wheel) and
// returnData() reports it to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OnOptionsSelectListener selectListener;
    private final Dialog dialog;
    private final View customView;
    private final LinearLayout wheelRow;
    private final List<List<T>> columns = new ArrayList<>();
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final int[] selected = new int[3];

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
            OnOptionsSelectListener selectListener) {
        this.selectListener = selectListener;
        for (int i = 0; i < 3; i++) {
            columns.add(Collections.<T>emptyList());
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (layoutRes != 0) {
            customView = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(customView);
        } else {
            customView = root;
        }
        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(wheelRow, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (customListener != null) {
            customListener.customLayout(customView);
        }
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        columns.set(0, options1 == null ? Collections.<T>emptyList() : options1);
        columns.set(1, options2 == null ? Collections.<T>emptyList() : options2);
        columns.set(2, options3 == null ? Collections.<T>emptyList() : options3);
        wheelRow.removeAllViews();
        for (int i = 0; i < 3; i++) {
            wheels[i] = null;
            List<T> items = columns.get(i);
            if (items.isEmpty()) {
                continue;
            }
            String[] labels = new String[items.size()];
            for (int j = 0; j < labels.length; j++) {
                labels[j] = String.valueOf(items.get(j));
            }
            final int column = i;
            NumberPicker wheel = new NumberPicker(wheelRow.getContext());
            wheel.setMinValue(0);
            wheel.setMaxValue(labels.length - 1);
            wheel.setDisplayedValues(labels);
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> selected[column] = newVal);
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }
        setSelectOptions(selected[0], selected[1], selected[2]);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        int[] wanted = {option1, option2, option3};
        for (int i = 0; i < 3; i++) {
            int size = columns.get(i).size();
            int value = wanted[i];
            if (size > 0) {
                value = Math.max(0, Math.min(value, size - 1));
            }
            selected[i] = value;
            if (wheels[i] != null) {
                wheels[i].setValue(value);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        if (selectListener != null) {
            selectListener.onOptionsSelect(selected[0], selected[1], selected[2], customView);
        }
    }
}
