/*
 * Row view for the search tip list that shows either a single line of text or a title with a
 * district, and can show a button that passes the row's visible text to a listener.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;

public class MapSearchTipListItem extends RelativeLayout {
	private TextView titleView;
	private TextView districtView;
	private TextView singleTextView;

	private ImageView goonButton;

	/**
	 * Wraps the title and district views; shown only when a district is bound.
	 */
	private LinearLayout districtLayout;

	public interface TipClickListener {
		public void setSearchText(String str);
	}

	public MapSearchTipListItem(Context context) {
		this(context, null);
	}

	public MapSearchTipListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapSearchTipListItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * With a listener the button is shown and wired; with null it is hidden, and any earlier click
	 * listener stays attached.
	 */
	void setTipMode(final TipClickListener listener) {
		if (listener != null) {
			goonButton.setVisibility(VISIBLE);
			goonButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = null;
					// Reads whichever view bindText made visible, so the text passed on matches
					// what the row shows.
					if (singleTextView.getVisibility() == VISIBLE) {
						str = singleTextView.getText().toString();
					} else {
						str = titleView.getText().toString();
					}

					listener.setSearchText(str);

				}

			});
		} else {
			goonButton.setVisibility(GONE);
		}
	}

	private void initViews(Context c) {
		LayoutInflater.from(c).inflate(R.layout.map_search_tip_list_item, this);

		titleView = (TextView) findViewById(R.id.map_search_tip_list_item_textview);
		districtView = (TextView) findViewById(R.id.map_search_tip_list_item_district);

		singleTextView = (TextView) findViewById(R.id.map_search_tip_list_item_single_textview);
		goonButton = (ImageView) findViewById(R.id.map_search_tip_list_item_goon_bt);

		districtLayout = (LinearLayout) findViewById(R.id.map_search_tip_list_item_district_layout);
	}

	void bindText(CharSequence title, String district) {
		// An empty or null district uses the single-line view; otherwise the title goes beside the
		// district and the single view is hidden.
		if (TextUtils.isEmpty(district)) {
			districtLayout.setVisibility(GONE);

			singleTextView.setVisibility(VISIBLE);
			singleTextView.setText(title);
		} else {
			singleTextView.setVisibility(GONE);
			districtLayout.setVisibility(VISIBLE);
			districtView.setText(district);

			titleView.setText(title);
		}
	}
}
