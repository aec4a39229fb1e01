/*
 * Shows a bottom-sheet dialog with female and male rows. A tap reports both the label shown in the
 * layout and a fixed value taken from string resources to a GenderSelectedListener, then closes
 * the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

public class GenderSelectionDialog extends Dialog  implements View.OnClickListener {
    private RelativeLayout  rlFemale, rlMale;
    private GenderSelectedListener listener;
    private Context context;
    private  String selectedGenderText,selectedGenderValue;

    public GenderSelectionDialog(Context context, String title, GenderSelectedListener listener) {
        super(context, R.style.dialog_style_animation_bottom_to_up);
        setContentView(R.layout.dialog_gender_selection_demographics);
        this.context = context;
        this.listener = listener;
        bindClickListeners();

    }

    private void bindClickListeners() {

        rlFemale = (RelativeLayout)findViewById(R.id.rl_female);
        rlFemale.setOnClickListener(this);

        rlMale = (RelativeLayout)findViewById(R.id.rl_male);
        rlMale.setOnClickListener(this);
    }

    private void selectFemale() {
        // The label comes from the layout text, but the value comes from a fixed resource, so
        // callers can display one and store the other.
        selectedGenderText = ((TextView) findViewById(R.id.tv_female)).getText().toString().trim();
        selectedGenderValue = context.getString(R.string.female_en);
    }

    private void selectMale() {
        selectedGenderText = ((TextView) findViewById(R.id.tv_male)).getText().toString().trim();
        selectedGenderValue = context.getString(R.string.male_en);
    }


    @Override
    public void onClick(View view) {
        // Each row records its choice and then notifies and closes only when a listener is
        // present; without one, the tap leaves the dialog open.
        if (view.getId() == R.id.rl_male) {
            selectMale();
            if ((listener != null)){
                listener.onGenderSelected(selectedGenderText, selectedGenderValue);
                this.dismiss();
            }

        } else if (view.getId() == R.id.rl_female) {
            selectFemale();
            if ((listener != null)){
                listener.onGenderSelected(selectedGenderText, selectedGenderValue);
                this.dismiss();
            }


        }
    }

    public interface GenderSelectedListener {
        void onGenderSelected(String gender, String value);
    }
}
