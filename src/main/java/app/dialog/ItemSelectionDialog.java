/*
 * Displays a titled single-choice list of strings with Cancel and Done buttons. A tapped row is
 * remembered and highlighted, and Done hands the chosen string to an ItemSelectedListener together
 * with an optional extra view supplied by the caller. The current item passed in only highlights a
 * row, and the stored index changes only when a row is tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

import app.adapters.CountryListAdapter;

public class ItemSelectionDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String[] items;
	private Button cancelBtn, doneBtn;
	private CountryListAdapter itemAdapter;
	private ListView itemList;
	private ItemSelectedListener listener;
	/**
	 * Index into items of the last tapped row; -1 until a row is tapped, and Done then reports
	 * nothing.
	 */
	private int selectedIndex = -1;
	/**
	 * Caller-supplied view passed back unchanged in onItemSelected, and null for the shorter
	 * constructor.
	 */
	private View extraView;
	private Context context;

	public interface ItemSelectedListener {
		void onItemSelected(String item, View extraView);
	}

	public ItemSelectionDialog(Context context, String title, String[] items,
			View extraView, String currentItem, ItemSelectedListener listener) {
		this(context, title, items, currentItem, listener);
		
		this.extraView = extraView;
	}

	public ItemSelectionDialog(Context context, String title, String[] items,
			String currentItem, ItemSelectedListener listener) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_item_selection_popup);
		this.context = context;
		this.items = items;
		bindViews();
		this.listener = listener;

		try {
			TextView titleText = (TextView) findViewById(R.id.textview_title);
			titleText.setVisibility(View.VISIBLE);
			// Colons are stripped from the title; a null title throws here and the title is left
			// as in the layout.
			titleText.setText(title.replace(":", ""));
		} catch (Exception ex) {
		}

		selectItem(currentItem);
	}

	/**
	 * Matches the trimmed item exactly against the array and highlights the first match.
	 * selectedIndex is not changed, and a null item or no match leaves nothing highlighted.
	 */
	private void selectItem(String item) {
		try {
			item = item.trim();
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(item)) {
					itemAdapter.setSelectedPosition(i);
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	private void bindViews() {
		cancelBtn = (Button) findViewById(R.id.btn_cancal);
		cancelBtn.setOnClickListener(this);

		doneBtn = (Button) findViewById(R.id.btn_done);
		doneBtn.setOnClickListener(this);

		itemAdapter = new CountryListAdapter(context, items);
		itemList = (ListView) findViewById(R.id.listview_items);
		itemList.setAdapter(itemAdapter);
		doneBtn.setOnClickListener(this);
		itemList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == doneBtn) {
			try {
				if (listener != null && selectedIndex != -1) {
					// Cancels whether or not an item was reported, so Done always closes the
					// dialog unless the callback throws.
					listener.onItemSelected(items[selectedIndex], extraView);
				}
				cancel();
			} catch (Exception ex) {
			}
		} else if (view == cancelBtn) {
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only clicks from this dialog's list update the selection; the highlight is kept in the
		// adapter.
		if(adapterView == itemList) {
			selectedIndex = position;
			if(itemAdapter != null) {
				itemAdapter.setSelectedPosition(position);
			}
		}
	}
}
