/*
 * Dialog around a DatePicker that starts at a given date and reports the chosen day, month and
 * year to a DateSetListener when the yes view is tapped. After setting the layout, the constructor
 * wires both views and then restyles the picker: styleDatePicker finds the system day, month and
 * year NumberPickers, enlarges their text, and passes each one to styleNumberPicker to make text
 * and wheel black. Styling failures are printed and leave the picker usable with its default look.
 * setMaxDate can be called at any point after construction.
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
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerDialog2 extends Dialog implements View.OnClickListener {
    private DatePicker datePicker;
    private TextView yesButton , noButton;
    private DateSetListener listener;


    public DatePickerDialog2(Context context, int day , int month , int year ,DateSetListener dateSetListener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_date_picker);
        datePicker = (DatePicker)findViewById(R.id.date_picker_ent);
        // updateDate takes year, month, day, while the constructor takes day, month, year; month
        // follows DatePicker's zero-based numbering, so 0 is January.
        datePicker.updateDate(year,month,day);
        yesButton = (TextView)findViewById(R.id.textview_popup_yes);
        yesButton.setOnClickListener(this);
        noButton = (TextView)findViewById(R.id.textview_popup_no);
        noButton.setOnClickListener(this);
        listener = dateSetListener;
        // Styling runs after the content is set because it searches inside the inflated picker.
        styleDatePicker(context);
    }

    // Colors the picker's wheel paint and text black through reflection
    private void styleNumberPicker(NumberPicker picker)
    {
        // Every pass sets the same wheel paint; only the EditText cast differs between children.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                // getDeclaredField searches only the picker's exact runtime class; if the field is
                // not declared there, NoSuchFieldException is printed and that child is skipped.
                Field selectorWheelPaintField = picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(Color.BLACK);
                ((EditText)child).setTextColor(Color.BLACK);
                // Forces a redraw so the new colors show.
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

            // If any of these lookups finds no view, the calls below throw, and the catch at the
            // end skips the rest of the styling.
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



            // The first child of each spinner is taken as its text field.
            EditText editTextDay = (EditText) dayGroup.getChildAt(0);
            EditText editTextMonth = (EditText) monthGroup.getChildAt(0);
            EditText editTextYear = (EditText) yearGroup.getChildAt(0);

            // getDimension returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
            // second time.
            editTextDay.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));

            editTextMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));

            editTextYear.setTextSize(TypedValue.COMPLEX_UNIT_PX , _context.getResources().getDimension(R.dimen.t_16));


            NumberPicker dayPicker = (NumberPicker) dayGroup;
            NumberPicker monthPicker = (NumberPicker) monthGroup;
            NumberPicker yearPicker = (NumberPicker) yearGroup;
            // Text size is set first; the color pass below touches the same EditText children.
            styleNumberPicker(dayPicker);
            styleNumberPicker(monthPicker);
            styleNumberPicker(yearPicker);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public void setMaxDate(Calendar date){
        // Takes the Calendar's time in milliseconds; the picker then allows no date after it.
        datePicker.setMaxDate(date.getTimeInMillis());
    }

    @Override
    public void onClick(View v) {
        if(v==noButton){
            this.cancel();
        }
        if(v==yesButton){
            if(listener!=null){
                // Passes day, month, year in that order, with month zero-based as the picker
                // reports it.
                listener.onDateSet(datePicker.getDayOfMonth() , datePicker.getMonth() , datePicker.getYear());
            }
            // The dialog closes only after the listener has received the date.
            this.cancel();
        }
    }

    public interface DateSetListener{
        public void onDateSet(int date , int month , int year);
    }
}
