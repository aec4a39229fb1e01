/*
 * Bottom-sliding date picker that reports a date as soon as the user changes it, with no confirm
 * step. The constructor sets the initial date through init, whose change listener sends day, month
 * and year to the DemographicDateListener and then cancels the dialog, so the first change closes
 * it. styleDatePicker locates the system day, month and year spinners, sets their text size, and
 * has styleNumberPicker turn their text and wheels black; any failure is printed and the picker
 * keeps its default look.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zalmefen.hcvmentertainer.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DemographicDatePickerDialog extends Dialog implements View.OnClickListener {
    private DatePicker datePicker;


    public DemographicDatePickerDialog(Context context, int day , int month , int year , DemographicDateListener listener) {
        super(context, R.style.dialog_style_animation_bottom_to_up);
        setContentView(R.layout.dialog_date_picker_demographic);
        datePicker = (DatePicker)findViewById(R.id.date_picker_ent);
        // init takes year, month, day with a zero-based month, while the constructor receives day,
        // month, year.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if(listener!=null){
                    // The values are read back from the picker view rather than the callback
                    // parameters; both describe the new date, in day, month, year order.
                    listener.onDateSet(view.getDayOfMonth() , view.getMonth() , view.getYear());
                }
                // Cancelling on the first change means only one wheel can be moved per opening of
                // the dialog.
                cancel();
            }
        });
        styleDatePicker(context);
    }

    // Colors the picker's wheel paint and text black through reflection
    private void styleNumberPicker(NumberPicker picker)
    {
        // The same paint is recolored on each pass; the cast below is the only per-child step.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                // The private field must be declared in the picker's own runtime class; if it is
                // not, NoSuchFieldException is printed and the loop goes on.
                Field selectorWheelPaintField = picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(Color.BLACK);
                ((EditText)child).setTextColor(Color.BLACK);
                // Redraws so the recolored wheel and text appear.
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }




    private void styleDatePicker(Context _context) {
        try {

            // These are platform ids; a lookup that finds no view makes the code below throw, and
            // the catch skips the remaining styling.
            final int dayID = Resources.getSystem().getIdentifier("day", "id",
                    "android");
            final int monthID = Resources.getSystem().getIdentifier("month",
                    "id", "android");
            final int yearID = Resources.getSystem().getIdentifier("year",
                    "id", "android");
            final ViewGroup dayGroup = (ViewGroup) datePicker
                    .findViewById(dayID);

            final ViewGroup monthGroup = (ViewGroup) datePicker
                    .findViewById(monthID);

            final ViewGroup yearGroup = (ViewGroup) datePicker
                    .findViewById(yearID);



            // Each spinner's first child is treated as its editable text field.
            EditText editTextDay = (EditText) dayGroup.getChildAt(0);
            EditText editTextMonth = (EditText) monthGroup.getChildAt(0);
            EditText editTextYear = (EditText) yearGroup.getChildAt(0);

            // getDimension yields pixels, which is why the unit is COMPLEX_UNIT_PX.
            editTextDay.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));

            editTextMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));

            editTextYear.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));


            NumberPicker dayPicker = (NumberPicker) dayGroup;
            NumberPicker monthPicker = (NumberPicker) monthGroup;
            NumberPicker yearPicker = (NumberPicker) yearGroup;
            // Colors are applied after the sizes, on the same spinners.
            styleNumberPicker(dayPicker);
            styleNumberPicker(monthPicker);
            styleNumberPicker(yearPicker);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public void setMaxDate(Calendar date){
        // Dates later than the Calendar's millisecond time become unselectable.
        datePicker.setMaxDate(date.getTimeInMillis());
    }

    @Override
    public void onClick(View v) {

    }

    public interface DemographicDateListener {
        public void onDateSet(int date , int month , int year);
    }
}
