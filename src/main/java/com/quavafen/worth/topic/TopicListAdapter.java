/*
 * Feeds a list in which each row shows two topic items side by side, taken from the item list of
 * the current TopicCategory. getCount turns the item count into a row count. getView inflates or
 * reuses a two-cell row and keeps the cell views in holders, then bindRow and bindItem fill the
 * left and right cells from items 2*position and 2*position+1. Paging state is stored here for
 * callers, and hasMore compares the current page with the category's total page count. Tag
 * backgrounds are cached per color string and reused across rows until release drops the cache,
 * the context and the category.
 */
package com.quavafen.worth.topic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.worth.main.model.TopicTag;
import com.quavafen.worth.topic.model.TopicCategory;
import com.quavafen.worth.topic.model.TopicItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListAdapter extends BaseAdapter {

	public static final int TYPE_ITEM = 1;
	public static final int TYPE_LOADING = 2;

	private Context context;
	private LayoutInflater inflater;
	private View.OnClickListener itemClickListener;
	private View footerView;

	private TopicCategory category;
	/**
	 * Page bookkeeping kept for callers; of the two, only currentPage is read here, by hasMore.
	 */
	private int startPage = 1;
	private int currentPage = 1;

	private String salesNumFormat;
	private String oldPriceFormat;
	private int topicImgHeight;
	private DisplayImageOptions displayOptions;

	private String defaultTagColor = "#37b8ee";
	private int tagRadius;
	/**
	 * Maps a tag color string, as given or the default, to one GradientDrawable, so every tag with
	 * the same color string reuses the same drawable instance.
	 */
	private HashMap<String, Drawable> drawableCache;

	private int mode = 0;

	public TopicListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		Resources res = context.getResources();
		salesNumFormat = res.getString(R.string.worth_salesnum_format);
		oldPriceFormat = res.getString(R.string.worth_old_price_format);
		topicImgHeight = res
				.getDimensionPixelSize(R.dimen.worth_tab_topic_list_single_item_img_height);
		tagRadius = res.getDimensionPixelSize(R.dimen.worth_tag_radius);

		// RGB_565 stores two bytes per pixel instead of four and has no alpha, which lowers the
		// memory the decoded topic images take.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The same default image is shown while loading, for an empty URL and on failure; loaded
		// images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.worth_tab_topic_img_default)
				.showImageForEmptyUri(R.drawable.worth_tab_topic_img_default)
				.showImageOnLoading(R.drawable.worth_tab_topic_img_default).decodingOptions(options)
				.cacheInMemory(true).cacheOnDisk(true).build();
		drawableCache = new HashMap<String, Drawable>();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (category != null) {
			ArrayList<TopicItem> items = category.getItemList();
			count = items != null ? items.size() : 0;
			// Two items per row, rounded up: 4 items give 2 rows and 5 give 3. No category or a
			// null list gives 0.
			if (count % 2 == 0) {
				count /= 2;
			} else {
				count = count / 2 + 1;
			}
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows map to pairs of items, so no single object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Once release has cleared context, rows are no longer built and null is returned.
		if (context == null || inflater == null) {
			return null;
		}

		WorthTabTopicListItem listItem;
		WorthTabTopicListItem.ListItemHolder holder;
		// A recycled view that is not a two-cell row is not reused; a fresh row is inflated, and
		// the child views of its left and right cells are looked up once and kept in holders.
		if (convertView == null || !(convertView instanceof WorthTabTopicListItem)) {
			listItem = (WorthTabTopicListItem) inflater.inflate(
					R.layout.worth_tab_topic_list_item, null);
			holder = new WorthTabTopicListItem.ListItemHolder();
			listItem.setHolder(holder);
			holder.leftItem = (WorthTabTopicListSingleItem) listItem.findViewById(R.id.left_single_item);
	        WorthTabTopicListSingleItem.SingleItemHolder leftItem = new WorthTabTopicListSingleItem.SingleItemHolder();
	        leftItem.photo = (ImageView) holder.leftItem.findViewById(R.id.item_img);
	        leftItem.overlay = (ImageView) holder.leftItem.findViewById(R.id.item_postage);
	        leftItem.titleText = (TextView) holder.leftItem.findViewById(R.id.item_title);
	        leftItem.descText = (TextView) holder.leftItem.findViewById(R.id.item_salesnum);
	        leftItem.footer = (ViewGroup) holder.leftItem.findViewById(R.id.tag_container);
	        leftItem.priceText = (TextView) holder.leftItem.findViewById(R.id.item_price);
	        leftItem.tagText = (TextView) holder.leftItem.findViewById(R.id.item_old_price);
	        leftItem.extraText = (TextView) holder.leftItem.findViewById(R.id.item_source);
	        holder.leftItem.setHolder(leftItem);

	        holder.rightItem = (WorthTabTopicListSingleItem) listItem.findViewById(R.id.right_single_item);
	        WorthTabTopicListSingleItem.SingleItemHolder rightItem = new WorthTabTopicListSingleItem.SingleItemHolder();
	        rightItem.photo = (ImageView) holder.rightItem.findViewById(R.id.item_img);
	        rightItem.overlay = (ImageView) holder.rightItem.findViewById(R.id.item_postage);
	        rightItem.titleText = (TextView) holder.rightItem.findViewById(R.id.item_title);
	        rightItem.descText = (TextView) holder.rightItem.findViewById(R.id.item_salesnum);
	        rightItem.footer = (ViewGroup) holder.rightItem.findViewById(R.id.tag_container);
	        rightItem.priceText = (TextView) holder.rightItem.findViewById(R.id.item_price);
	        rightItem.tagText = (TextView) holder.rightItem.findViewById(R.id.item_old_price);
	        rightItem.extraText = (TextView) holder.rightItem.findViewById(R.id.item_source);
	        holder.rightItem.setHolder(rightItem);
		} else {
			listItem = (WorthTabTopicListItem) convertView;
			holder = listItem.getHolder();
			// A reused row is cleared through its holder before it is rebound.
			holder.clear();
		}

		bindRow(position, listItem, holder);

		return listItem;
	}

	private void bindRow(int position, WorthTabTopicListItem listItem,
			WorthTabTopicListItem.ListItemHolder holder) {
		if (listItem == null || holder == null || category == null) {
			return;
		}

		ArrayList<TopicItem> items = category.getItemList();
		if (items == null) {
			return;
		}

		int topicCount = items.size();
		// Row p covers items 2p and 2p+1. With 5 items, row 2 binds item 4 on the left and hides
		// the right cell, because index 5 is not below 5.
		int index = 2 * position;
		TopicItem item;
		// The left cell is always shown, since the row counts from getCount only include rows
		// whose first index exists in the list.
		holder.leftItem.setVisibility(View.VISIBLE);
		item = items.get(index);
		bindItem(holder.leftItem, item);

		index++;
		if (index < topicCount) {
			holder.rightItem.setVisibility(View.VISIBLE);
			item = items.get(index);
			bindItem(holder.rightItem, item);
		} else {
			holder.rightItem.setVisibility(View.GONE);
		}
	}

	private void bindItem(WorthTabTopicListSingleItem singleItem,
			TopicItem item) {
		if (singleItem == null || item == null) {
			return;
		}

		// The item is stored as the view tag, so the shared click listener can get it back through
		// getTag.
		singleItem.setTag(item);
		singleItem.setOnClickListener(itemClickListener);

		WorthTabTopicListSingleItem.SingleItemHolder holder = singleItem.getHolder();

		// The configured image height is passed as both size arguments when building the image
		// URL.
		String imgUrl = ImageUrlUtils.buildImageUrl(0, topicImgHeight, topicImgHeight, item.getImageUrl());
        ImageLoader.getInstance().displayImage(imgUrl, holder.photo, displayOptions);
		// The overlay image is shown only when the item's postage equals TopicItem.defaultStyle.
		if (item.getPostage() == TopicItem.defaultStyle) {
			holder.overlay.setVisibility(View.VISIBLE);
		} else {
			holder.overlay.setVisibility(View.GONE);
		}
		holder.titleText.setText(item.getTitle());
		holder.descText.setText(String.format(salesNumFormat, item.getSalesNum()));

		ArrayList<TopicTag> tagList = item.getTags();
		if (tagList != null && !tagList.isEmpty()) {
			holder.footer.setVisibility(View.VISIBLE);
			int count = holder.footer.getChildCount();
			int tagCount = tagList.size();
			int index = 0;
			TextView tagView;
			TopicTag tag;
			String backgroundColor;
			Drawable background;
			// Fills the first min(children, tags) tag views. With 3 child views and 5 tags, tags 4
			// and 5 are not shown; with 3 views and 1 tag, views 2 and 3 are hidden by the next
			// loop.
			for (; index < count && index < tagCount; index++) {
				tagView = (TextView) holder.footer.getChildAt(index);
				tagView.setVisibility(View.VISIBLE);
				tag = tagList.get(index);
				backgroundColor = tag.getColor();
				if (backgroundColor == null || TextUtils.isEmpty(backgroundColor)) {
					backgroundColor = defaultTagColor;
				}
				background = drawableCache.get(backgroundColor);
				// An unparseable color string is cached under that string with the default color,
				// so it is parsed only once.
				if (background == null) {
					GradientDrawable gd = new GradientDrawable();
					// A color Color.parseColor cannot parse falls back to the default tag color.
					int color;
					try {
						color = Color.parseColor(backgroundColor);
					} catch (IllegalArgumentException e) {
						color = Color.parseColor(defaultTagColor);
					}
					gd.setColor(color);
					gd.setCornerRadius(tagRadius);
					// A stroke width of zero leaves the tag without a border.
					gd.setStroke(0, 0);
					background = gd;
					drawableCache.put(backgroundColor, background);
				}
				tagView.setBackgroundDrawable(background);
				tagView.setText(tag.getName());
			}
			// Hides child views left over from an earlier binding that had more tags.
			for (; index < count; index++) {
				holder.footer.getChildAt(index).setVisibility(View.GONE);
			}
		} else {
			holder.footer.setVisibility(View.GONE);
		}
		holder.priceText.setText(item.getDetailPrice());

		String oldPrice = item.getOriginalPrice();
		// A null or empty original price clears the text, so a reused cell shows no old price.
		if (oldPrice != null && !TextUtils.isEmpty(oldPrice)) {
			oldPrice = String.format(oldPriceFormat, oldPrice);
			// For a formatted string of length n, the strike covers characters 1 to n-1; a
			// one-character string gets an empty span.
			SpannableString text = new SpannableString(oldPrice);
			//删除线从第二个字符开始
			text.setSpan(new StrikethroughSpan(), 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tagText.setText(text);
		} else {
			holder.tagText.setText(null);
		}
		holder.extraText.setText(item.getSource());
	}

	public TopicCategory getCategory() {
		return category;
	}

	/**
	 * Replaces the data as a whole; this does not call notifyDataSetChanged.
	 */
	public void setCategory(TopicCategory category) {
		this.category = category;
	}

	public View.OnClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public View getFooterView() {
		return footerView;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean hasCategory() {
		return category != null;
	}

	public boolean hasMore() {
		// More pages exist while totalPage exceeds currentPage: with 3 total pages, page 2 gives
		// true and page 3 gives false. With no category it gives false.
		return (category != null) && (category.getTotalPage() > currentPage);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * After this, getView returns null and getCount returns 0 until a category is set again.
	 */
	public void release() {
		context = null;
		category = null;
		footerView = null;
		if (drawableCache != null) {
			drawableCache.clear();
			drawableCache = null;
		}
	}

}
