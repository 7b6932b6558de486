/*
 * Parental gate shown as a dialog, where the user must long-press the one picture among three that
 * matches the named option. onCreate builds a ParentalControl challenge, and onViewCreated binds
 * the views and calls updateDescription to render the prompt text and the three images. Each long
 * press is routed to onButtonLongClick. A correct press dismisses the dialog and notifies the
 * unlocked listener, while a wrong one draws a fresh challenge and redraws, turning the title red
 * on the first miss. Analytics events record showing, passing, missing and closing the gate.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParentalControlDialogFragment extends BaseVisibilityFragment {

    AppCompatTextView mTitle;

    AppCompatTextView mDescription;

    /**
     * Filled by the view binding in the order option one, two, three. A button's position in this
     * list is the index compared with correctIndex and used to pick its image.
     */
    List<ImageButton> mOptionButtons;

    /**
     * A listener called when the user unlocks the Parental Control by long-pressing the right option.
     */
    public interface OnParentalControlUnlockedListener {

        void onUnlocked();
    }

    private Unbinder unbinder;
    private WeakReference<ParentalControlDialogFragment> weakSelf = new WeakReference<>(this);
    private OnParentalControlUnlockedListener unlockedListener;

    /**
     * True until the first wrong answer, so the title turns red only once per fragment instance.
     */
    private boolean firstAttempt;
    private ParentalControl parentalControl;

    /**
     * Holds the current challenge: three distinct option names drawn from the ParentalControl
     * string array, their image resources in the same order, and which of the three is the answer.
     */
    private class ParentalControl {

        private final String[] options;
        private final Random random;

        public String correctName;
        public List<Integer> imageIds;
        public int correctIndex;

        public ParentalControl(Context context) {
            options = context.getResources().getStringArray(R.array.ParentalControl);
            random = new Random();
            newChallenge();
        }

        private int imageFor(int index) {
            switch (index) {
                case 0: return R.drawable.img_parental_carrots;
                case 1: return R.drawable.img_parental_crown;
                case 2: return R.drawable.img_parental_drums;
                case 3: return R.drawable.img_parental_guitar;
                case 4: return R.drawable.img_parental_spaceship;
                default: return R.drawable.img_parental_boxes;
            }
        }

        /**
         * Returns 0 to 5, so the string array needs at least six entries; imageFor maps index 5 to
         * the boxes image through its default case.
         */
        private int randomOption() {
            return random.nextInt(6);
        }

        private int randomAnswer() {
            return random.nextInt(3);
        }

        // Picks three distinct options and the one the user has to long-press.
        public void newChallenge() {
            List<String> orderedOptions = new ArrayList<>(3);
            List<Integer> randomImages = new ArrayList<>(3);
            for (int i = 0; i < 3; i++) {
                int index = randomOption();
                String name = options[index];
                // Redraws until the name is new, so the three picks differ by name. This needs at
                // least three distinct names among the first six entries, or the loop never ends.
                // Example: draws of 4, 0, 4, 2 keep indexes 4, 0, 2.
                while (orderedOptions.contains(name)) {
                    index = randomOption();
                    name = options[index];
                }
                orderedOptions.add(name);
                randomImages.add(index);
            }

            // correctIndex is 0 to 2 and indexes both orderedOptions and imageIds. With kept
            // indexes 4, 0, 2 and a correctIndex of 1, the answer is options[0], shown as the
            // carrots image.
            this.correctIndex = randomAnswer();
            this.correctName = orderedOptions.get(this.correctIndex);
            this.imageIds = new ArrayList<>(3);
            for (int id : randomImages) {
                imageIds.add(imageFor(id));
            }
        }
    }

    /**
     * Must run after the views are bound and after onCreate has created parentalControl. It
     * formats the prompt from both strings, bolds the keep-pressing text at its first occurrence,
     * and puts image i on button i.
     */
    private void updateDescription() {
        String name = parentalControl.correctName;
        String keep = getString(R.string.parental_control_description_keep_pressing);
        String description = getString(R.string.parental_control_description, keep, name);
        int keepIndex = description.indexOf(keep);

        SpannableStringBuilder spannable = new SpannableStringBuilder(description);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), keepIndex, keepIndex + keep.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Bolds the option name, which sits just before the description's last character
        spannable.setSpan(new StyleSpan(Typeface.BOLD), description.length() - name.length() - 1,
                description.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mDescription.setText(spannable);

        for (ImageButton button : mOptionButtons) {
            int index = mOptionButtons.indexOf(button);
            button.setImageResource(parentalControl.imageIds.get(index));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Drops the title bar and makes the window background transparent, so only the
            // layout's own drawing shows. The feature is requested before any content is set, as
            // Window requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void setUnlockedListener(OnParentalControlUnlockedListener listener) {
        unlockedListener = listener;
    }

    /**
     * Maps the pressed view to its position in mOptionButtons and compares that position with
     * correctIndex. A wrong press replaces the whole challenge, so the next try faces new pictures
     * and a new answer.
     */
    public boolean onButtonLongClick(View view) {
        if (weakSelf.get() != null) {
            int index = mOptionButtons.indexOf(view);
            if (index == parentalControl.correctIndex) {
                AnalyticsUtils.trackEvent("Parental Control","Passed parental control");
                // Dismisses before notifying, so the listener runs with the gate already closing.
                dismiss();
                if (unlockedListener != null) {
                    unlockedListener.onUnlocked();
                }
            } else {
                AnalyticsUtils.trackEvent("Parental Control","Missed parental control");
                if (firstAttempt) {
                    firstAttempt = false;
                    mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }
                parentalControl.newChallenge();
                updateDescription();
            }
        }

        // Returns false in both cases, which reports the long press as not consumed.
        return false;
    }

    public void onCloseButtonClick() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentalControl = new ParentalControl(getContext());
        firstAttempt = true;
        AnalyticsUtils.trackEvent("Parental Control","Confronted with parental control");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parental_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsUtils.trackEvent("Parental Control","Closed parental control");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(getActivity(),"Parental Control");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Unbinder kept here is the one onDestroyView releases.
        unbinder = ButterKnife.bind(this, view);
        updateDescription();
    }
}
