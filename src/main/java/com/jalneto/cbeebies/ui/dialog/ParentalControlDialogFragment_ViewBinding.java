/*
 * Connects a ParentalControlDialogFragment to its layout. The constructor stores the title and
 * description views in the fragment and wires the close view's click to onCloseButtonClick. It
 * wires each of the three option views' long press to onButtonLongClick, passing the pressed view.
 * Finally it fills mOptionButtons with the same three views as ImageButtons. unbind clears the
 * fragment's fields and every listener, and throws if called a second time.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class ParentalControlDialogFragment_ViewBinding implements Unbinder {
    private ParentalControlDialogFragment target;

    /**
     * Kept so unbind can remove the listeners set on these views.
     */
    private View closeView;
    private View optionOneView;
    private View optionTwoView;
    private View optionThreeView;

    public ParentalControlDialogFragment_ViewBinding(final ParentalControlDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.parental_control_title, "field 'mTitle'", AppCompatTextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.parental_control_description, "field 'mDescription'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.parental_control_close, "method 'onCloseButtonClick'");
        closeView = view;
        // Rapid repeat taps are debounced before they reach onCloseButtonClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.parental_control_option_one, "method 'onButtonLongClick'");
        optionOneView = view;
        // Long presses are not debounced, and the handler's boolean result is passed straight back
        // to the framework.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onButtonLongClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.parental_control_option_two, "method 'onButtonLongClick'");
        optionTwoView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onButtonLongClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.parental_control_option_three, "method 'onButtonLongClick'");
        optionThreeView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onButtonLongClick(v);
            }
        });
        // The order one, two, three fixes each button's index in the fragment, and that index is
        // what the challenge's correctIndex refers to. These lookups also fail if any option view
        // is not an ImageButton.
        target.mOptionButtons = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.parental_control_option_one, "field 'mOptionButtons'", ImageButton.class),
            Utils.findRequiredViewAsType(source, R.id.parental_control_option_two, "field 'mOptionButtons'", ImageButton.class),
            Utils.findRequiredViewAsType(source, R.id.parental_control_option_three, "field 'mOptionButtons'", ImageButton.class));
    }

    @Override
    public void unbind() {
        ParentalControlDialogFragment target = this.target;
        // A null target marks bindings that are already released, so a second unbind throws
        // instead of touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mDescription = null;
        target.mOptionButtons = null;

        closeView.setOnClickListener(null);
        closeView = null;
        optionOneView.setOnLongClickListener(null);
        optionOneView = null;
        optionTwoView.setOnLongClickListener(null);
        optionTwoView = null;
        optionThreeView.setOnLongClickListener(null);
        optionThreeView = null;
    }
}
