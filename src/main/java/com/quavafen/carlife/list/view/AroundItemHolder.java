/*
 * Builds one list row for a shop product and fills it from that product. The constructor inflates
 * the row layout, caches its child views and tags the row with the holder, so an adapter can
 * recover the holder from a recycled view. bind writes the name, address, distance, a red-styled
 * current price, an optional old price, the star rating and the icon. It then shows extra tags
 * chosen by the row type fixed at construction. Select mode, the checked listener and the search
 * flag are plain fields that bind reads on every call, so they must be set before bind to take
 * effect.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.type.RecommendIcons;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;

import java.util.List;

public class AroundItemHolder
{
	private ImageView		image;
	private TextView		name;
	private TextView		address;
	private TextView		distance;
	private TextView		priceHour;
	private TextView		priceDay;
	private RatingBar		rating;
	private LinearLayout	propertyContainer;
	private TextView		parkingProperty;
	private TextView		searchProperty;
	
	private LinearLayout	brandContainer;
	
	private CheckBox								chooseBox;
	private View									itemView;
	private Context									context;
	private LayoutInflater							inflater;
	private ViewGroup								parent		= null;
	private DisplayImageOptions						displayOptions;
	private ImageLoader								imageLoader;
	/**
	 * Row type fixed at construction. It selects the price text and which tag area bind fills:
	 * values 1, 4 and 5 have their own branches.
	 */
	private int										type;
	private boolean									selectMode	= false;
	private CompoundButton.OnCheckedChangeListener	checkedListener;
	private boolean									showSearch;
	
	public AroundItemHolder(Context context, int type, ViewGroup parent)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		
		// The same placeholder is used for loading, empty URI and failure, so a recycled row shows
		// it rather than the previous row's picture while the new image loads. Images are cached
		// in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carlife_default_pic_list)
				.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
				.showImageOnLoading(R.drawable.carlife_default_pic_list)
				.cacheInMemory(true).cacheOnDisk(true).build();
		
		imageLoader = ImageLoader.getInstance();
		this.parent = parent;
		this.type = type;
		
		initViews();
		// CarlifeListAdapter relies on this tag: it checks getTag() instanceof AroundItemHolder
		// before reusing a convertView.
		itemView.setTag(this);
	}
	
	/**
	 * Only the field changes. The row was already inflated in the constructor, so a later parent
	 * does not re-inflate or move it.
	 */
	public void setParent(ViewGroup p)
	{
		parent = p;
	}
	
	private void initViews()
	{
		// Inflated with attachToRoot false so the parent's layout params apply while the list, not
		// this holder, adds the row.
		itemView = inflater.inflate(R.layout.carlife_arround_listitem_view, parent, false);
		distance = (TextView) itemView.findViewById(R.id.arround_distance);
		image = (ImageView) itemView.findViewById(R.id.arround_img);
		
		name = (TextView) itemView.findViewById(R.id.arround_name);
		priceHour = (TextView) itemView.findViewById(R.id.arround_price_hour);
		address = (TextView) itemView.findViewById(R.id.arround_address);
		priceDay = (TextView) itemView.findViewById(R.id.arround_price_day);
		rating = (RatingBar) itemView.findViewById(R.id.arround_star);
		propertyContainer = (LinearLayout) itemView.findViewById(R.id.product_property);
		parkingProperty = (TextView) itemView.findViewById(R.id.arround_parking_property);
		searchProperty = (TextView) itemView.findViewById(R.id.search_property);
		
		brandContainer = (LinearLayout) (itemView.findViewById(R.id.arroud_4sbrand_container));
		// findViewById may return null if the layout lacks the checkbox, which is why bind checks
		// chooseBox for null.
		chooseBox = (CheckBox) itemView.findViewById(R.id.choose);
	}
	
	public void bind(final ShopProduct product)
	{
		bindContent(product);
	}
	
	/**
	 * Expects getOldPrice() and getProdType() to return non-null strings, since both are
	 * dereferenced directly.
	 */
	private void bindContent(final ShopProduct product)
	{
		address.setText(product.getAddress());
		distance.setText(product.getDistance());
		name.setText(product.getName());
		
		SpannableString priceSpan;
		// type 1 shows a "not opening" notice, type 4 shows the gas price
		if (type == 1 && !product.isOperable()) {
			String txt = context.getString(R.string.detail_park_is_not_opening);
			priceSpan = new SpannableString(txt);
			priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.red_text_color)), 0, txt.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String str;
			// Gas price path: a "-" placeholder is shown as is, and any other value gets the
			// full-width currency sign in front and the unit string after it, e.g. 6.5 becomes
			// ￥6.5 followed by the unit.
			if ((type == 4) && product.getGasPrices() != null) {
				if ("-".equals(product.getGasPrice(context))) {
					str = product.getGasPrice(context);
				} else {
					str = "\uffe5" + product.getGasPrice(context)
							+ context.getString(R.string.carlife_gas_price_unit);
				}
			} else {
				str = product.getPrice();
			}
			priceSpan = new SpannableString(str);
			// With a slash, the text after it shrinks to 80% and characters 1 up to the slash turn
			// red, leaving the first character uncoloured. For example, "￥10/h" has index 3, so
			// "10" is red and "h" is smaller. Without a slash the whole string is red.
			int index = str.indexOf("/");
			if (index != -1) {
				priceSpan.setSpan(new RelativeSizeSpan((float) 0.8), index + 1, str.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(
						R.color.red_text_color)), 1, index,
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(
						R.color.red_text_color)), 0, str.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		priceHour.setText(priceSpan);
		
		// The old price follows the same slash rule but keeps the default colour. An empty string
		// hides the view with INVISIBLE, so the row keeps its layout space.
		int index = product.getOldPrice().indexOf("/");
		if (index != -1)
		{
			SpannableString span = new SpannableString(product.getOldPrice());
			span.setSpan(new RelativeSizeSpan((float) 0.8), index + 1, product.getOldPrice()
					.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceDay.setVisibility(View.VISIBLE);
			priceDay.setText(span);
		}
		else
		{
			if (product.getOldPrice().equals(""))
			{
				priceDay.setVisibility(View.INVISIBLE);
			}
			else
			{
				priceDay.setVisibility(View.VISIBLE);
				priceDay.setText(product.getOldPrice());
			}
		}
		
		rating.setRating(product.getStar());
		
		// The WebP URL is sized from the ImageView's declared layout width, not its measured
		// width, so it is known before layout.
		int width = image.getLayoutParams().width;
		imageLoader.displayImage(ImageUrlUtils.getWebpUrl(width, 0, product.getIcon()), image,
				displayOptions);
		
		// Types 1 and 4 show getProdType() as a text tag. Type 5 rebuilds brandContainer from
		// getProdTypeList(), and removeAllViews first keeps a recycled row from accumulating old
		// brand tags. Other types leave both areas untouched.
		if (type == 4 || type == 1)
		{
			if (!product.getProdType().isEmpty())
			{
				parkingProperty.setVisibility(View.VISIBLE);
				parkingProperty.setText(product.getProdType());
			}
			else
			{
				parkingProperty.setVisibility(View.GONE);
			}
		}
		else if (type == 5)
		{
			if (product.getProdTypeList() != null)
			{
				brandContainer.setVisibility(View.VISIBLE);
				brandContainer.removeAllViews();
				
                for (String brand : product.getProdTypeList())
                {
                    TextView brandView = createBrandView();
                    brandView.setText(brand);
                    brandContainer.addView(brandView);
                }
			}
			else
			{
				brandContainer.setVisibility(View.GONE);
			}
		}
		
		bindProperties(product.getPlugins());
		bindSearch(product);
		
		if (chooseBox != null)
		{
			// Detaching first stops the non-select branch's setChecked(false) from notifying. In
			// select mode the listener is attached before setChecked, so it is called whenever the
			// restored state differs from the box's current one, and the product is reachable
			// through the box's tag.
			chooseBox.setOnCheckedChangeListener(null);
			if (selectMode)
			{
				chooseBox.setTag(product);
				chooseBox.setVisibility(View.VISIBLE);
				chooseBox.setOnCheckedChangeListener(checkedListener);
				chooseBox.setChecked(product.isSelected());
				// Select mode replaces the distance label with the checkbox; the else branch swaps
				// them back for recycled rows.
				distance.setVisibility(View.GONE);
			}
			else
			{
				chooseBox.setTag(null);
				chooseBox.setVisibility(View.GONE);
				chooseBox.setChecked(false);
				distance.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds one brand tag: 13sp white text on a fixed background colour, a 3dp right margin and
	 * vertical centring. The second setPadding replaces the first, so the final horizontal padding
	 * is 7dp.
	 */
	private TextView createBrandView()
	{
		TextView tv = new TextView(context);
		tv.setTextSize(13);
		tv.setTextColor(0xffffffff);
		tv.setBackgroundColor(Color.parseColor("#47a9d5"));
		tv.setPadding(com.quavafen.util.display.DensityUtils.dip2px(4), 0,
				com.quavafen.util.display.DensityUtils.dip2px(4), 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0,0,com.quavafen.util.display.DensityUtils.dip2px(3), 0);
		tv.setPadding(com.quavafen.util.display.DensityUtils.dip2px(7), 0, com.quavafen.util.display.DensityUtils
				.dip2px(7), 0);
		lp.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(lp);
		return tv;
	}
	
	public void setShowSearch(boolean showSearch)
	{
		this.showSearch = showSearch;
	}
	
	/**
	 * The label shows the product's own service type, not the holder's row type, named through
	 * CarlifeTypeNames and coloured by colorForType.
	 */
	private void bindSearch(ShopProduct product)
	{
		if (showSearch)
		{
			searchProperty.setVisibility(View.VISIBLE);
			int color = colorForType(product.getServiceType());
			searchProperty.setBackgroundColor(color);
			String name = CarlifeTypeNames.getTypeName(context, product.getServiceType());
			searchProperty.setText(name);
		}
		else
		{
			searchProperty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null list hides the container, while an empty list leaves it visible with no icons. Each
	 * icon gets weight 1 and a 1.5dp left margin, so the icons split any spare space equally, and
	 * old icons are removed first for recycled rows.
	 */
	private void bindProperties(List<Integer> properties)
	{
		if (properties != null)
		{
			propertyContainer.setVisibility(View.VISIBLE);
			propertyContainer.removeAllViews();
			
			for (Integer propId : properties)
			{
				ImageView propImg = new ImageView(context);
				Drawable background = RecommendIcons.getIcon(context, propId);
				propImg.setBackgroundDrawable(background);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.leftMargin = DensityUtils.dip2px(1.5f);
				
				propertyContainer.addView(propImg, params);
			}
		}
		else
		{
			propertyContainer.setVisibility(View.GONE);
		}
	}
	
	public View getItemView()
	{
		return itemView;
	}
	
	public boolean isSelectMode()
	{
		return selectMode;
	}
	
	public void setSelectMode(boolean selectMode)
	{
		this.selectMode = selectMode;
	}
	
	public CompoundButton.OnCheckedChangeListener getCheckedListener()
	{
		return checkedListener;
	}
	
	public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener)
	{
		this.checkedListener = checkedListener;
	}
	
	// background colour of the service type tag
	public static int colorForType(int type)
	{
		// Types 1 and 2 share one colour and 4 and 6 share another. Any type not listed falls back
		// to white.
		String colorString = "#ffffff";
		switch (type)
		{
			case 1:
			case 2:
				colorString = "#73abe6";
				break;
			case 4:
				colorString = "#8dc77a";
				break;
			case 5:
				colorString = "#b687d3";
				break;
			case 6:
				colorString = "#8dc77a";
				break;
			case 8:
				colorString = "#fe7f62";
				break;
			case 9:
				colorString = "#819fca";
				break;
		}
		return Color.parseColor(colorString);
	}
	
}
