/*
 * Collects a hotel booking enquiry in a full-screen form dialog and posts it to the hotel enquiry
 * endpoint. The constructor binds the views, fills guest details from session preferences and
 * hotel details from the outlet, then loads the country list. A background thread matches the
 * resident and billing countries and hands the result to a Handler, which updates the views on the
 * dialog's thread. Tapping a field opens a picker that writes straight into that field, and the
 * picked dates are also kept as Calendar fields. On submit, empty required fields are highlighted,
 * check-out is checked against check-in, and the form becomes POST parameters; the server reply is
 * parsed with Gson and shown in a follow-up dialog.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.HotelBookingRequestResponse;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.CountryPopupAdapter;
import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;

import tracking.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as listener for its own widgets' clicks, for taps in the country list and for key events;
 * the click handler dispatches by comparing the source with the stored view references.
 */
public class BookingRequestDialog extends Dialog implements View.OnClickListener,DialogInterface.OnKeyListener,AdapterView.OnItemClickListener
{

	private ImageView cancelButton;
	private TextView callText;
	private EditText cityField;
	private TextView countryText;
	private EditText emailField;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText mobileField;
	private EditText hotelNameField;
	private EditText hotelLocationField;
	private EditText hotelAreaField;
	private EditText hotelCountryField;
	private EditText hotelCityField;
	private TextView checkInText;
	private TextView checkOutText;
	private TextView roomsText;
	private TextView adultsText;
	private TextView childrenText;
	private TextView guestRoomsText;
	private EditText requestDetailField;
	private TextView salutationText;

	private Button submitButton;
	private LoadingDialog progressDialog;
	private String[] monthNames;

	private Dialog callDialog;
	private LinearLayout childAgesContainer;
	private LayoutInflater layoutInflater;

	private Handler handler;

	/**
	 * Filled once by the country loader; selectedCountryIndex points into this list.
	 */
	private ArrayList<CountryItemModel> countries;
	private Dialog countryDialog;
	private ListView countryListView;
	private CountryPopupAdapter countryAdapter;
	private Button cancelCountryButton;
	private Button doneCountryButton;

	/**
	 * Index into countries, or -1 when no country is picked. It is written by the loader thread,
	 * list taps and the Cancel button, and read by the Done button and by submit.
	 */
	private int selectedCountryIndex = -1;
	/**
	 * Each date stays null until its picker sets it, and is then set to midnight of the picked
	 * day.
	 */
	private Calendar checkInDate = null;
	private Calendar checkOutDate = null;

	private ModelOutletItem outlet;
	/**
	 * Full name of the outlet's billing country, found by matching billingCountry against the
	 * country short names; shown in the hotel country field.
	 */
	private String countryName = null;

	private String category;
	private ModelMerchant merchant;
	/**
	 * Short country code taken from the outlet and compared with CountryItemModel short names.
	 */
	private String billingCountry;
	/**
	 * Starts empty so analytics calls get a non-null category when neither the merchant nor the
	 * outlet provides one.
	 */
	private String analyticsCategory = "";

	private Context context;


	public BookingRequestDialog(Context context,ModelOutletItem item,ModelMerchant merchant)
	{
		// Order matters here: the layout must be set before bindViews looks up views, and
		// fillUserDetails must run before loadCountries because it sets billingCountry, which the
		// loader's background search reads.
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.booking_request_form);
		setCanceledOnTouchOutside(true);
		Resources res = context.getResources();
		this.monthNames = res.getStringArray(R.array.months_name_array);
		// Created on the constructing thread, so messages sent from the country thread are handled
		// on this thread, where views may be changed.
		this.handler = new Handler(new CountryMessageHandler());
		this.countries = new ArrayList<CountryItemModel>();
		this.outlet = item;
		this.context = context;
		this.merchant = merchant;

		bindViews();
		fillUserDetails();
		setOnKeyListener(this);
		loadCountries();

		// The category comes from the merchant, or else from the outlet's merchant; the open event
		// is logged only when a merchant is given.
		if (merchant != null) {
			this.category = merchant.getCategory();
		    if (this.category != null) 
		    	analyticsCategory = this.category;

		    AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "Open", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true, analyticsCategory, merchant.getCategoriesAnalytics());
		}
		else {
			if (item != null) {
				if (item.getMerchant() != null) {
					this.category = item.getMerchant().getCategory();
					if (this.category != null) {
						analyticsCategory = this.category;
					}
				}
			}
		}
	}


	/**
	 * Returns true when check-out is on or after check-in, comparing calendar days only. Each
	 * Calendar is written as yyyy/MM/dd and parsed back, which drops the time of day, including
	 * the milliseconds that Calendar.set(year, month, day, 0, 0, 0) leaves in place. A same-day
	 * check-out passes. If either date is still null, the exception is swallowed and the result is
	 * false.
	 */
	private boolean isCheckOutValid()
	{
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
			Date checkInDate =  df.parse(this.checkInDate.get(Calendar.YEAR) + "/" + (this.checkInDate.get(Calendar.MONTH) + 1) + "/" + this.checkInDate.get(Calendar.DAY_OF_MONTH));
			Date checkOutDate = df.parse(this.checkOutDate.get(Calendar.YEAR) + "/" + (this.checkOutDate.get(Calendar.MONTH) + 1) + "/" + this.checkOutDate.get(Calendar.DAY_OF_MONTH));

			return checkOutDate.getTime() >= checkInDate.getTime();

		} catch (Exception e) {
				
		}
		return false;
	}

	/**
	 * Formats the check-in day as dd/MM/yyyy for the request; Calendar months are zero-based,
	 * hence the +1. For day 5 of month index 2 the text starts "05/03/" followed by the four-digit
	 * year. Returns an empty string when no date was picked.
	 */
	private String getCheckInDateText()
	{
		try {
			if (this.checkInDate != null) {
				return String.format(Locale.ENGLISH, "%02d/%02d/%04d", this.checkInDate.get(Calendar.DAY_OF_MONTH), this.checkInDate.get(Calendar.MONTH) + 1, this.checkInDate.get(Calendar.YEAR));
			}
		} catch (Exception e) {
			
		}

		return "";
	}


	/**
	 * Same dd/MM/yyyy format as getCheckInDateText, for the check-out date, or an empty string
	 * when none was picked.
	 */
	private String getCheckOutDateText()
	{
		try {
			if (this.checkOutDate != null) {
				return String.format(Locale.ENGLISH, "%02d/%02d/%04d", this.checkOutDate.get(Calendar.DAY_OF_MONTH), this.checkOutDate.get(Calendar.MONTH) + 1, this.checkOutDate.get(Calendar.YEAR));
			}
		} catch (Exception e) {
			
		}

		return "";
	}


	/**
	 * Reads one age per row of the child age container. Each row's tag holds the id of its age
	 * TextView, set when the row is inflated. A row with no age is marked selected so it shows as
	 * missing and is left out, so the list can be shorter than the number of rows.
	 */
	private List<String> collectChildAges()
	{
		List<String> children = new ArrayList<String>();

		int len = childAgesContainer.getChildCount();

		for (int i = 0; i < len; i++) {

			try {
				View back = (View)childAgesContainer.getChildAt(i);
				TextView textview = (TextView)back.findViewById(Integer.valueOf(back.getTag().toString()));
				if (textview.getText().toString().trim().equals(""))
					textview.setSelected(true);
				else children.add(textview.getText().toString().trim());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		return children;
	}

	/**
	 * Starts loading only when the list is empty. The loader's callback appends the results, then
	 * a separate thread finds the resident country by short name to set selectedCountryIndex and
	 * the billing country by short name to set countryName; the views are updated later through
	 * the handler message.
	 */
	private void loadCountries()
	{
		if (this.countries == null || this.countries.size() == 0) {
			new CountryLoader(context, new CountryLoader.CountriesListener() {
				
				@Override
				public void onCountriesLoaded(List<CountryItemModel> countries) {

					if (countries != null) {
						BookingRequestDialog.this.countries.addAll(countries);
					}

					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								String residentCountry = SessionPrefs.getCountryOfResident(BookingRequestDialog.this.getContext());

								if (BookingRequestDialog.this.countries != null) {
									for (int i = 0; i < BookingRequestDialog.this.countries.size(); i++) {

										// The resident country from session preferences is a short
										// name, the same value fillUserDetails first put in the
										// country field; the handler later replaces it with the
										// full name.
										if (BookingRequestDialog.this.countries.get(i).getShortname().equals(residentCountry)) {
											selectedCountryIndex = i;
											break;
										}
									}

									if (billingCountry != null) {
										for (int i = 0; i < BookingRequestDialog.this.countries.size(); i++) {
											if (BookingRequestDialog.this.countries.get(i).getShortname().equals(billingCountry)) {
												countryName = BookingRequestDialog.this.countries.get(i).getName();
												break;
											}
										}
									}
								}
								
								// Views are not touched on this thread; message 0 lets
								// CountryMessageHandler update them on the handler's thread.
								handler.sendEmptyMessage(0);

							} catch (Exception e) {}
						}
					});

					thread.start();
				}
			});
		}
	}

	/**
	 * Resets selectedCountryIndex to the position whose full name equals the country field's text,
	 * or to -1 when nothing matches, and returns it.
	 */
	private int findSelectedCountryIndex()
	{

		try {
			String shownCountry = countryText.getText().toString();
			selectedCountryIndex = -1;
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getName().equals(shownCountry)) {
					selectedCountryIndex = i;
					break;
				}
			}
			
		} catch (Exception e) {

		}

		return selectedCountryIndex;
	}

	/**
	 * Returns the picked country's full name for the request, or an empty string when the index is
	 * -1 or outside the list.
	 */
	private String getSelectedCountryName()
	{
		try {
			if (selectedCountryIndex != -1) {
				return countries.get(selectedCountryIndex).getName();
			}
		} catch (Exception e) {
			
		}

		return "";
	}

	/**
	 * Two separate try blocks, so a failure while filling the guest fields does not stop the hotel
	 * fields from being filled.
	 */
	private void fillUserDetails()
	{
		try {

			// Shows the stored resident country short name until the country list loads and the
			// handler replaces it with the full name.
			countryText.setText(SessionPrefs.getCountryOfResident(context));
			emailField.setText(SessionPrefs.getEmail(context));
			firstNameField.setText(SessionPrefs.getFirstName(context));
			lastNameField.setText(SessionPrefs.getLastName(context));
			mobileField.setText(SessionPrefs.getMobileNo(context));
			
		} catch (Exception e) {
			
		}


		try {
			if (outlet != null) {
				if (outlet.getHotel() != null) hotelNameField.setText(outlet.getHotel());
				if (outlet.getHuman_location() != null) hotelLocationField.setText(outlet.getHuman_location());
				if (outlet.getNeighborhood() != null) hotelAreaField.setText(outlet.getNeighborhood());
				// Only stored here; it is resolved to a full name once the countries have loaded.
				if (outlet.getBillingcountry() != null) billingCountry = outlet.getBillingcountry();
			}
		} catch (Exception e) {
			
		}
	}


	/**
	 * Looks up every form view and registers this dialog as click listener for the views that open
	 * pickers or act; free-text fields get no listener.
	 */
	private void bindViews()
	{

		cancelButton = (ImageView)findViewById(R.id.tv_header_cancel);
		cancelButton.setOnClickListener(this);

		cityField = (EditText)findViewById(R.id.etcity_text);

		countryText = (TextView)findViewById(R.id.tvcountry_text);
		countryText.setOnClickListener(this);

		emailField = (EditText)findViewById(R.id.etemail_text);
		firstNameField = (EditText)findViewById(R.id.etfname_text);
		lastNameField = (EditText)findViewById(R.id.etlast_name_text);
		mobileField = (EditText)findViewById(R.id.etmobile_text);

		callText = (TextView)findViewById(R.id.tv_booking_call);
		callText.setOnClickListener(this);

		hotelNameField = (EditText)findViewById(R.id.ethotal_name_text);
		hotelLocationField = (EditText)findViewById(R.id.ethotal_location_text);

		hotelAreaField = (EditText)findViewById(R.id.ethotal_area_text);

		EditText hotalType = (EditText)findViewById(R.id.etroom_type);

		hotelCountryField = (EditText)findViewById(R.id.ethotal_country_text);
		hotelCityField = (EditText)findViewById(R.id.ethotal_city_text);


		checkInText = (TextView)findViewById(R.id.tvhotal_check_in_text);
		checkInText.setOnClickListener(this);


		checkOutText = (TextView)findViewById(R.id.tvhotal_check_out_text);
		checkOutText.setOnClickListener(this);

		roomsText = (TextView)findViewById(R.id.tvno_of_room_text);
		roomsText.setOnClickListener(this);

		adultsText = (TextView)findViewById(R.id.tvno_of_guest_adults_text);
		adultsText.setOnClickListener(this);

		childrenText = (TextView)findViewById(R.id.tvno_of_guest_children_text);
		childrenText.setOnClickListener(this);

		guestRoomsText = (TextView)findViewById(R.id.tvguest_rooms_text);
		guestRoomsText.setOnClickListener(this);

		requestDetailField = (EditText)findViewById(R.id.etrequest_detail_text);

		salutationText = (TextView)findViewById(R.id.tv_salutions);
		salutationText.setOnClickListener(this);

		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);


		// Holds one inflated row per child for entering ages; the label below is shown only when
		// the child count is not zero.
		childAgesContainer = (LinearLayout)findViewById(R.id.ll_ages_container);
		childAgeLabel = (TextView)findViewById(R.id.tv_specify_child_text);

	}


	/**
	 * Finds the country whose name matches the field's text, marks that position in the adapter
	 * and scrolls the list to it; nothing changes if no name matches.
	 */
	private void selectCountryInList()
	{

		try {
			CharSequence text = countryText.getText();

			for (int i = 0; i < countries.size(); i++) {

				if (text.toString().equals(countries.get(i).getName())) {

					if (countryAdapter != null) {
						countryAdapter.setSelectedPosition(i);
					}

					countryListView.setSelection(i);
					break;
				}
			}
			
		} catch (Exception e) {

		}
	}


	/**
	 * Builds a new call dialog on each tap; both buttons close it, and the call button also opens
	 * the support number as a tel: URI.
	 */
	private void showCallDialog()
	{

		callDialog = new Dialog(context, R.style.dialog_style_simple);
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		callDialog.requestWindowFeature(1);

		callDialog.setContentView(R.layout.layout_call_dialog);

		if (outlet != null) {

			((TextView)callDialog.findViewById(R.id.textview_call_no)).setText(AppHelper.supportPhone);
			
		} else {
			
			((TextView)callDialog.findViewById(R.id.textview_call_no)).setText(AppHelper.supportPhone);
		}

		View cancel = (View)callDialog.findViewById(R.id.textview_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				if ((callDialog != null) && (callDialog.isShowing()))
					callDialog.dismiss();
			}
		});


		TextView call = (TextView)callDialog.findViewById(R.id.textview_call);
		call.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				if ((callDialog != null) && (callDialog.isShowing()))
					callDialog.dismiss();

				try
				{
					if (outlet != null) {

						Intent intent = new Intent("android.intent.action.VIEW");

						intent.setData(Uri.parse("tel:" + AppHelper.supportPhone));
						context.startActivity(intent);
						
					} else {
						
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("tel:" + AppHelper.supportPhone));
						context.startActivity(intent);
					}
				
				}
				catch (ActivityNotFoundException ex) {
					// 0 is Toast.LENGTH_SHORT; this shows when no app on the device handles the
					// tel: intent.
					Toast.makeText(context, "Call not supported", 0).show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
					
			}

		});

		callDialog.show();
	}


	/**
	 * Opens a date picker starting at today; the picked day is shown as a space-padded day, month
	 * name and year, and stored as checkOutDate at midnight. The minimum is today, not the
	 * check-in date; the order of the two dates is checked only on submit.
	 */
	private void showCheckOutPicker()
	{

		Calendar today = Calendar.getInstance();
		today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));

		DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				try {
					Calendar date = Calendar.getInstance();
					date.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					
					// monthNames is indexed by the zero-based Calendar month, so the array
					// resource needs twelve names in calendar order; for day 5 of month index 2
					// the text is " 5 ", the third name and the year.
					checkOutText.setText(String.format(Locale.ENGLISH, "%2d %s %4d", date.get(Calendar.DAY_OF_MONTH), monthNames[date.get(Calendar.MONTH)], date.get(Calendar.YEAR)));
					checkOutDate = date;
					
				} catch (Exception e) {
					
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

		// For example, at 14:30:15.250 the offset subtracted is 50400000 + 1800000 + 15000 + 250 =
		// 52215250 ms, which lands on midnight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			// From the start of today: the picker's calendar refuses a minimum later in the day
			// than its own date.
			dialog.getDatePicker().setMinDate(today.getTimeInMillis() - (today.get(Calendar.HOUR_OF_DAY) * 3600000L
					+ today.get(Calendar.MINUTE) * 60000L + today.get(Calendar.SECOND) * 1000L + today.get(Calendar.MILLISECOND)));

		dialog.show();
	}
	
	
	
	/**
	 * Same flow as the check-out picker, writing checkInText and checkInDate instead.
	 */
	private void showCheckInPicker()
	{
		
		Calendar today = Calendar.getInstance();
		
		DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				try {
					Calendar date = java.util.Calendar.getInstance();
					
					date.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					
					checkInText.setText(String.format(Locale.ENGLISH, "%2d %s %4d", date.get(Calendar.DAY_OF_MONTH), monthNames[date.get(Calendar.MONTH)], date.get(Calendar.YEAR)));
					checkInDate = date;

					view.setSelected(false);
					
				} catch (Exception e) {
					
				}
				
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),	today.get(Calendar.DAY_OF_MONTH));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			// From the start of today: the picker's calendar refuses a minimum later in the day
			// than its own date.
			dialog.getDatePicker().setMinDate(today.getTimeInMillis() - (today.get(Calendar.HOUR_OF_DAY) * 3600000L
					+ today.get(Calendar.MINUTE) * 60000L + today.get(Calendar.SECOND) * 1000L + today.get(Calendar.MILLISECOND)));

		dialog.show();
	}

	
	/**
	 * Shows a wait message while the countries are still loading. The dialog, its adapter and its
	 * buttons are built on first use and reused; on each show the adapter gets the current list
	 * and the shown country is highlighted.
	 */
	private void showCountryPicker()
	{
		try {
			
			if (countries == null || countries.size() == 0) {
				new MessageDialog(getContext(), getContext().getResources().getString(R.string.please_wait_countries)).show();
				return;
			}
			
			if (countryDialog == null) {
					
				countryDialog = new Dialog(getContext(), R.style.dialog_style_animation);
				countryDialog.requestWindowFeature(1);

				countryDialog.setContentView(R.layout.layout_countries_popup);
			
				countryAdapter = new CountryPopupAdapter(getContext());
			
				countryListView = (ListView)countryDialog.findViewById(R.id.listview_countries);
				countryListView.setAdapter(countryAdapter);

				cancelCountryButton = (Button)countryDialog.findViewById(R.id.btn_cancal);
				// Cancel and Done are routed to this dialog's onClick, and list taps to
				// onItemClick.
				cancelCountryButton.setOnClickListener(this);

				doneCountryButton = (Button)countryDialog.findViewById(R.id.btn_done);
				doneCountryButton.setOnClickListener(this);

				countryListView.setOnItemClickListener(this);
			}

			countryAdapter.setCountries(countries);
			selectCountryInList();

			countryDialog.show();
			
		} catch (Exception e) {
			
		}
	}


	/**
	 * Each picker below opens a selection dialog with a title, an option array from resources and
	 * the field's current text, and writes the chosen item back into its field; the adults and
	 * children pickers also clear the field's missing-value highlight.
	 */
	private void showAdultsPicker()
	{
		new ItemSelectionDialog(context, context.getResources()
				.getString(R.string.no_of_guest_adults_text_title),
				context.getResources().getStringArray(R.array.no_guests_audits_array),
				adultsText.getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

					@Override
					public void onItemSelected(String item, View view) {

						try {

							adultsText.setText(item);
							adultsText.setSelected(false);
							
						} catch (Exception e) {
							
						}
						
						
					}
				}).show();
	}


	/**
	 * Writes guestRoomsText, unlike showNoOfRoomsPicker, which writes roomsText.
	 */
	private void showRoomsPicker()
	{
		new ItemSelectionDialog(context, context.getResources()
				.getString(R.string.guest_rooms),
				context.getResources().getStringArray(R.array.no_guests_rooms_array),
				guestRoomsText.getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

					@Override
					public void onItemSelected(String item, View view) {

						try {
							
							guestRoomsText.setText(item);
							
						} catch (Exception e) {
							
						}
					}
				}).show();
	}
	
	
	private void showChildrenPicker()
	{
		new ItemSelectionDialog(context, context.getResources()
				.getString(R.string.no_of_guest_children_text_title),
				context.getResources().getStringArray(R.array.no_guests_childerns_array),
				childrenText.getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

					@Override
					public void onItemSelected(String item, View view) {

						try {
							
							childrenText.setText(item);
							childrenText.setSelected(false);

							// Adds or removes child age rows to match the new count.
							updateChildAgeFields(item);
							
						} catch (Exception e) {
							
						}

					}
				}).show();
	}
	
	
	private void showNoOfRoomsPicker()
	{
		new ItemSelectionDialog(context, context.getResources()
				.getString(R.string.no_of_room_text_title),
				context.getResources().getStringArray(R.array.no_of_rooms_array),
				roomsText.getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

					@Override
					public void onItemSelected(String item, View view) {

						try {
							
							roomsText.setText(item);
							
						} catch (Exception e) {
							
						}
						
						
					}
				}).show();
	}
	
	
	private void showSalutationPicker()
	{
		
		new ItemSelectionDialog(context, context.getResources()
				.getString(R.string.salutions_text_title),
				context.getResources().getStringArray(R.array.salutation_array),
				salutationText.getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

					@Override
					public void onItemSelected(String item, View view) {

						try {
							
							salutationText.setText(item);
							
						} catch (Exception e) {
							
						}
						
					}
				}).show();
		
	}	

	
	
	
	/**
	 * Runs the checks in order: network first, then required fields, then the date order; each
	 * failure shows one message dialog and sends nothing. Highlights are cleared first so only
	 * fields failing this pass stay marked, and every empty field is marked rather than stopping
	 * at the first one.
	 */
	private void submitBookingForm()
	{
		try {

			firstNameField.setSelected(false);
			lastNameField.setSelected(false);
			mobileField.setSelected(false);
			emailField.setSelected(false);
			checkInText.setSelected(false);
			checkOutText.setSelected(false);
			roomsText.setSelected(false);
			
			Boolean valid = true;
			
			if (NetworkUtils.isNetworkAvailable(context)) {

				if (firstNameField.getText().toString().trim().equals("")) {
					valid = false;
					firstNameField.setSelected(true);
				}

				if (lastNameField.getText().toString().trim().equals("")) {
					valid = false;
					lastNameField.setSelected(true);
				}

				if (mobileField.getText().toString().trim().equals("")) {
					valid = false;
					mobileField.setSelected(true);
				}

				if (emailField.getText().toString().trim().equals("")) {
					valid = false;
					emailField.setSelected(true);
				}

				if (checkInText.getText().toString().trim().equals("")) {
					valid = false;
					checkInText.setSelected(true);
				}
				
				if (checkOutText.getText().toString().trim().equals("")) {
					valid = false;
					checkOutText.setSelected(true);
				}

				if (roomsText.getText().toString().trim().equals("")) {
					valid = false;
					roomsText.setSelected(true);
				}

				if (adultsText.getText().toString().trim().equals("")) {
					valid = false;
					adultsText.setSelected(true);
				}

				if (childrenText.getText().toString().trim().equals("")) {
					valid = false;
					childrenText.setSelected(true);
				}
				

				List<String> children = null;
				
				// Ages are needed only when the child count is not "0"; the form then fails when
				// no row has an age.
				if (!childrenText.getText().toString().trim().equals("0")) {
					 children = collectChildAges();

					if (children == null || children.size() == 0)
						 valid = false;
				}

				
				if (valid) {

					if (isCheckOutValid()) {

						submitButton.setBackgroundColor(context.getResources().getColor(R.color.color_blue_dark));
						
						AppFlyerAnalyticHandler.trackEvent(context, "booking_form_submit");
						
						try {
								
							Map<String, String> params = new HashMap<String, String>();
							// Dots are stripped from the salutation, so "Mr." is sent as "Mr".
							params.put("salutation", salutationText.getText().toString().trim().replace(".", ""));
							params.put("first_name",  firstNameField.getText().toString().trim());
							params.put("family_name", lastNameField.getText().toString().trim());
							params.put("email",   emailField.getText().toString().trim());
							params.put("mobile",  mobileField.getText().toString().trim());
							params.put("city", cityField.getText().toString().trim());
							params.put("country", getSelectedCountryName());
							// Both merchant and outlet must be non-null here; otherwise the
							// exception is caught below and no request is sent.
							params.put("merchant_id", "" + merchant.getId());
							params.put("outlet_id",   "" + outlet.getId());
							params.put("check_in_date", getCheckInDateText());
							params.put("check_out_date", getCheckOutDateText());
							params.put("number_of_rooms", roomsText.getText().toString().trim());
							params.put("number_of_guests", adultsText.getText().toString().trim());
							params.put("number_of_children", childrenText.getText().toString().trim());
							params.put("additional_details", requestDetailField.getText().toString().trim());


							// Ages go out as indexed keys, children_ages[0], children_ages[1] and
							// so on, in the order of the rows that had an age.
							if (children != null) {
								for (int i = 0; i < children.size(); i++) {
									params.put("children_ages[" + i + "]", children.get(i));
								}
							}

							// Language parameters are added to the same map just before posting.
							ApiRequests.addLanguageParams(context, params);
							ApiClient.postTextTagged(context, 11, 1, ApiUrls.getHotelEnquiryUrl(), params, true, new ApiCallback()
							{
								@Override
								public void requestCompleted(String response, Object tag) {
									super.requestCompleted(response, tag);

									if (progressDialog != null)
										progressDialog.dismiss();

									if (merchant != null) {
										AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "Successfully Sent", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsCategory, merchant.getCategoriesAnalytics());
									}	
									
									// This form is dismissed before the result dialog opens, so
									// the result appears on its own.
									BookingRequestDialog.this.dismiss();

									if (response != null) {
										
										Gson gson = new GsonBuilder().create();
										// The reply body is read as JSON into the response model.
										HotelBookingRequestResponse requestResponse = gson.fromJson(response, HotelBookingRequestResponse.class);

										if (requestResponse != null) {

											// Success needs both the success flag and a message
											// equal to "success", ignoring case; otherwise the
											// server message is shown. A saved enquiry gets a
											// confirmation dialog and an unsaved one a plain
											// message.
											if (requestResponse.isSuccess() && requestResponse.getMessage().equalsIgnoreCase("success")) {

												if (requestResponse.getData().isIsEnquirySaved()) {
													new ConfirmationDialog(context, requestResponse.getData().getMessage(), "").show();
													
												} else {

													new MessageDialog(context, requestResponse.getData().getMessage().toString()).show();
												}

											} else {

												new MessageDialog(context, requestResponse.getMessage().toString()).show();
											}
										}
									}
								}

								@Override
								public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) {

									if (progressDialog != null)
										progressDialog.dismiss();

									try {
										// An error dialog appears only when the error response
										// exists and reports failure.
										if (errorResponse != null && !errorResponse.getSuccess()) {
											MessageDialog dialog = new MessageDialog(BookingRequestDialog.this.getContext(), errorResponse.getMessage());
											dialog.showError();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void requestStarted() {
									// The loading dialog is created on the first request and
									// reused for later ones.
									super.requestStarted();
									if (progressDialog != null)
										progressDialog.show();
									else {
										progressDialog = new LoadingDialog(context);
										progressDialog.show();
									}
								}

							});

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						new MessageDialog(context, context.getResources().getString(R.string.check_out_date_greater)).show();
						checkOutText.setSelected(true);
					}

				} else {

					new MessageDialog(context, context.getResources().getString(R.string.please_fill_required_fields)).show();
				}

			} else {

				new MessageDialog(context, context.getResources().getString(R.string.connection_down)).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Update child age fields
	 */
	@SuppressWarnings("ResourceType")
	protected void updateChildAgeFields(String value)
	{

		// Matches the number of age rows to the given count. With 3 rows and value "1", diff is -2
		// and the last two rows are removed; with 1 row and value "3", diff is 2 and rows titled
		// for children 2 and 3 are added. A value that is not a number throws and is swallowed,
		// leaving the rows as they were.
		try {

			int childNo = Integer.valueOf(value);

			// For "0" all rows go at once; diff is then 0 and the removal loop below does nothing.
			if (childNo == 0) {
				childAgesContainer.removeAllViews();
				childAgeLabel.setVisibility(View.GONE);
			}
			else childAgeLabel.setVisibility(View.VISIBLE);


			if (layoutInflater == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			// Eighteen options: "<1" followed by "1" to "17"; rebuilt on each call and shared by
			// every row's age picker.
			childAgeOptions = new String[18];

			childAgeOptions[0] = "<1";

			for (int i = 1; i < childAgeOptions.length; i++) {
				childAgeOptions[i] = "" + i;
			}

			String form = context.getResources().getString(R.string.child_no);

			int count = childAgesContainer.getChildCount();
			int diff = childNo - count;

			if (diff > 0) {
				for (int i = 0; i < diff; i++) {


					View view = layoutInflater.inflate(R.layout.layout_item_child_age, childAgesContainer, false);

					TextView child = (TextView)view.findViewById(R.id.tv_age_child_title);

					// Rows are numbered after the existing ones, as count + i + 1.
					child.setText(String.format(form, (count + i + 1)));

					TextView textview = (TextView)view.findViewById(R.id.tv_child);

					// The tag stores the age view's id so collectChildAges can find it in each
					// row.
					view.setTag(textview.getId());

					textview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// This overload also takes the tapped view, which the listener
							// receives back as the field to fill.
							new ItemSelectionDialog(context, context.getResources().getString(R.string.select_child_again), childAgeOptions, view, ((TextView)view).getText().toString(), new ItemSelectionDialog.ItemSelectedListener() {

								@Override
								public void onItemSelected(String item, View view) {

									try {

										((TextView)view).setText(item);
										view.setSelected(false);
										
									} catch (Exception e) {
										
									}
									
								}
							}).show();

						}
					});

					childAgesContainer.addView(view);

				}
			}
			else {
				// Rows are removed from the end, so ages already entered in earlier rows are kept.
				for (int i = 0; i < -diff; i++){
					childAgesContainer.removeViewAt(childAgesContainer.getChildCount() - 1);
				}
			}
			
		} catch (Exception e) {
			
		}
		
	}
		
	
	/**
	 * Options shown by every child age picker; set by updateChildAgeFields.
	 */
	private String[] childAgeOptions;
	/**
	 * Label for the age rows, hidden when the child count is zero.
	 */
	private TextView childAgeLabel;

	/**
	 * Handles the clicks registered in bindViews and showCountryPicker by comparing the view with
	 * the stored references.
	 */
	@Override
	public void onClick(View view) {
		
		
		if (view == cancelButton) {
			
			try {

		        // Hides the keyboard using the first name field's window token before the dialog
		        // closes.
		        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "Close", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsCategory, merchant.getCategoriesAnalytics());
			}

			cancel();
			
		} else 	if (view == countryText) {
			
			showCountryPicker();
			
		} else	if (view == cancelCountryButton) {
			
			// Cancel drops the pick made in the list and returns to the country the field shows.
			// The country field text is left unchanged.
			selectedCountryIndex = findSelectedCountryIndex();
			countryDialog.dismiss();
			
		} else 	if (view == doneCountryButton) {
			
				// The field takes the country last tapped in the list; with no pick the index is
				// -1, the lookup throws and the field keeps its text.
				countryDialog.dismiss();
				
				try {
					
					countryText.setText(countries.get(selectedCountryIndex).getName());
					
				} catch (Exception e) {
					
				}
				
			} else	if (view == checkInText) {
				
				showCheckInPicker();
				
			} else	if (view == checkOutText) {
				
				showCheckOutPicker();
				
			} else	if (view == roomsText) {
				
				showNoOfRoomsPicker();
				
			} else		
			if (view == adultsText) {

				showAdultsPicker();
				
			} else		
			if (view == guestRoomsText) {
				
				showRoomsPicker();
				
			} else		
			if (view == childrenText) {
				
				showChildrenPicker();
				
			} else		
			if (view == salutationText) {

				showSalutationPicker();
				
				
			} else		
			if (view == callText) {
				
				showCallDialog();
								
			} else		
			if (view == submitButton) {

				if (merchant != null) {
					AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "submit", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsCategory, merchant.getCategoriesAnalytics());
				}

				// track event
				if (merchant != null) {

					// The screen name joins the location, category and merchant name with " - "
					// and ends in "travel_booking_form"; it is sent only when both category and
					// name exist.
					if ((merchant.getCategory() != null) && (merchant.getName() != null)) {

						String screenName = SessionPrefs.getLocationName(context) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - travel_booking_form";
						String eventName = "booking_form_submit";

						AnalyticsTracker.trackEvent(screenName, eventName);
					}
				}

				// Validation happens inside submitBookingForm, so the submit events above are
				// logged even when the form is rejected.
				submitBookingForm();
				
			}
			
		}

	/**
	 * A tap only records and highlights the position; the country field changes when Done is
	 * pressed.
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {

		if (list == countryListView) {

			selectedCountryIndex = position;

			if (countryAdapter != null) {
				
				countryAdapter.setSelectedPosition(position);
			}
		}
	}


	@Override
	public void show() {
		
		super.show();
	}
	


	/**
	 * Runs on the handler's thread after the country thread finishes. In turn it puts the resident
	 * country's full name in the country field, the billing country's name in the hotel country
	 * field and the outlet neighborhood in the hotel city field, then refreshes the picker list if
	 * it exists; a failure in one step skips the rest.
	 */
	class CountryMessageHandler implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message message) {

			try {
				
				countryText.setText(countries.get(selectedCountryIndex).getName());

				if (countryName != null) hotelCountryField.setText(countryName);
				
				if (outlet != null) hotelCityField.setText(outlet.getNeighborhood());

				if (countryAdapter != null) {
					countryAdapter.setCountries(countries);
				}
				
				selectCountryInList();
				
			} catch (Exception e) {
				
			}
			
			return true;
		}
		
	}


	/**
	 * Returning false leaves every key event to the dialog's default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return false;
	}
	
}
