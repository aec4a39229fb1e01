/*
 * Collects a nine-character key typed across three boxes of three characters each and hands it to
 * a callback. The constructor binds the buttons, then builds the boxes. Each box is capped at
 * three characters, and once full it moves focus to the next box, or hides the keyboard after the
 * last one. Submit checks the network first and then every box, and only when all three are full
 * does it join them in order for KeyCallback. Cancel hides the keyboard and dismisses without
 * calling back.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;

import java.util.ArrayList;

public class OtpValidationDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private LinearLayout boxesContainer;
    private TextView submitButton, cancelButton;

    private ArrayList<EditText> inputBoxes;
    /**
     * Receives the key after a valid submit. submitKey does not dismiss the dialog itself.
     */
    private KeyCallback callback;


    public OtpValidationDialog(final Activity activity, KeyCallback callback) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_new_key_validation);
        this.activity = activity;
        this.callback = callback;
        bindViews();
        buildInputBoxes();
    }

    private void bindViews() {
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        boxesContainer = (LinearLayout) findViewById(R.id.ll_boxes_container);
    }

    private void buildInputBoxes() {
        // Clearing first keeps the container and the inputBoxes list holding the same three boxes.
        boxesContainer.removeAllViews();
        boxesContainer.setWeightSum(3);
        inputBoxes = new ArrayList<EditText>();

        LayoutInflater inflater = getLayoutInflater();
        // Views are added in the order box, spacer, box, spacer, box, because spacers follow only
        // the first two boxes.
        for (int i = 0; i < 3; i++) {
            EditText box = (EditText) inflater.inflate(R.layout.edittext_keyvalidation, boxesContainer, false);
            boxesContainer.addView(box);
            inputBoxes.add(box);
            configureBox(box);

            if (i < 2) {
                View spacer = inflater.inflate(R.layout.view_space, boxesContainer, false);
                boxesContainer.addView(spacer);
            }
        }
    }

    private void submitKey() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            new MessageDialog(activity, activity.getResources().getString(R.string.connection_down)).show();
        } else if (validateInputs()) {
                String key = getEnteredKey();
                // The callback is used without a null check, so it must be non-null when a valid
                // key is submitted.
                callback.onKeySubmitted(key);
        }
    }

    public String getEnteredKey() {
        // The boxes are joined in order. For example, 123, 456 and 789 give 123456789.
        String key = "";
        for (int i = 0; i < 3; i++) {
            key += inputBoxes.get(i).getText();
        }
        return key;
    }

    public boolean validateInputs() {
        boolean isValid = true;
        // Every box is checked instead of stopping at the first failure, so each short box gets
        // marked as selected. The text watcher clears that mark once the box fills.
        for (int i = 0; i < 3; i++) {
            if (inputBoxes.get(i).getText().length() != 3) {
                isValid = false;
                inputBoxes.get(i).setSelected(true);
            }
        }
        return isValid;
    }

    public void configureBox(EditText box) {
        // With this cap a box can never hold more than three characters, so a length of 3 means
        // the box is full.
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        box.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing happens until the box reaches three characters.
                if (s == null || s.length() < 3) return;

                // A full box moves focus on to the next one, or closes the keyboard after the last
                for (int i = 0; i < 3; i++) {
                    // The watcher acts on whichever box currently has focus, not on a box it was
                    // bound to.
                    if (inputBoxes.get(i).hasFocus()) {
                        if (inputBoxes.get(i).isSelected()) {
                            inputBoxes.get(i).setSelected(false);
                        }
                        if (i + 1 < 3)
                            inputBoxes.get(i+1).requestFocus();
                        else {
                            inputBoxes.get(i).clearFocus();
                            AppHelper.hideKeyboard(activity);
                        }
                        break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitKey();
        } else if (v == cancelButton) {
            AppHelper.hideKeyboard(activity);
            dismiss();
        }
    }

    public interface KeyCallback {
        public void onKeySubmitted(String key);
    }
}
