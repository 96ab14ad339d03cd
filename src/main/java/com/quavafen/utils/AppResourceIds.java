/*
 * Holds fixed integer IDs for animations, attributes, colors, dimensions, drawables, views,
 * strings, styles, layouts and menus, with one nested class per resource type, so callers name a
 * resource as, say, AppResourceIds.ViewIds.dialog_title. The values are written in by hand, so
 * each stays right only while it equals the ID the build gives that same resource. If they drift
 * apart, a lookup reaches a different resource or none. One name can appear in several nested
 * classes with different values, so the class in front of it decides which resource is meant. The
 * styleable part adds an attribute array and the index of each attribute inside it.
 */
package com.quavafen.utils;

/**
 * It has only static nested classes of constants and no instance members.
 */
public final class AppResourceIds {

	/**
	 * The dialog and download footer IDs run without gaps from 0x7f040012 to 0x7f040015, and the
	 * four pull-to-refresh slides run from 0x7f040025 to 0x7f040028.
	 */
	public static final class AnimIds {
		public static final int dialog_enter = 0x7f040012;

		public static final int dialog_exit = 0x7f040013;

		public static final int download_footer_appear = 0x7f040014;

		public static final int download_footer_disappear = 0x7f040015;

		public static final int pulltorefresh_slide_in_from_bottom = 0x7f040025;

		public static final int pulltorefresh_slide_in_from_top = 0x7f040026;

		public static final int pulltorefresh_slide_out_to_bottom = 0x7f040027;

		public static final int pulltorefresh_slide_out_to_top = 0x7f040028;
	}

	/**
	 * These are custom attribute IDs for the pull-to-refresh view. Each of these 19 values appears
	 * once in StyleableIds.PullToRefresh. The fields here are listed alphabetically, not by value,
	 * so a field's place here says nothing about its index in that array.
	 */
	public static final class AttrIds {
		public static final int ptrAdapterViewBackground = 0x7f01013f;

		public static final int ptrAnimationStyle = 0x7f01013b;

		public static final int ptrDrawable = 0x7f010135;

		public static final int ptrDrawableBottom = 0x7f010141;

		public static final int ptrDrawableEnd = 0x7f010137;

		public static final int ptrDrawableStart = 0x7f010136;

		public static final int ptrDrawableTop = 0x7f010140;

		public static final int ptrHeaderBackground = 0x7f010130;

		public static final int ptrHeaderSubTextColor = 0x7f010132;

		public static final int ptrHeaderTextAppearance = 0x7f010139;

		public static final int ptrHeaderTextColor = 0x7f010131;

		public static final int ptrListViewExtrasEnabled = 0x7f01013d;

		/**
		 * Its index in StyleableIds.PullToRefresh is PullToRefresh_ptrMode, 4. The array is sorted
		 * by ID, and 0x7f010133 is its fifth smallest value.
		 */
		public static final int ptrMode = 0x7f010133;

		public static final int ptrOverScroll = 0x7f010138;

		/**
		 * At 0x7f01012f this is the smallest attribute ID here, so it sits at index 0 of the
		 * styleable array.
		 */
		public static final int ptrRefreshableViewBackground = 0x7f01012f;

		public static final int ptrRotateDrawableWhilePulling = 0x7f01013e;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01013c;

		public static final int ptrShowIndicator = 0x7f010134;

		public static final int ptrSubHeaderTextAppearance = 0x7f01013a;
	}

	/**
	 * An ID such as 0x7f0d0091 is not an ARGB value. It has to be resolved to a color through the
	 * resources first, or a call like setBackgroundColor would paint the ID bits themselves as a
	 * color.
	 */
	public static final class ColorIds {
		public static final int dialog_btn_text_color = 0x7f0d00ec;

		public static final int dialog_line_color = 0x7f0d0033;

		public static final int transparent_background = 0x7f0d0091;
	}

	/**
	 * Like the colors, these are IDs, not sizes. Resolve them through the resources to get pixel
	 * values before using them for padding or heights.
	 */
	public static final class DimenIds {
		public static final int checkmark_area = 0x7f0900e0;

		public static final int dialog_btn_height = 0x7f09012e;

		public static final int dialog_mutil_check_view_height = 0x7f09012f;

		public static final int dialog_mutil_check_view_layout_height = 0x7f090130;

		public static final int dialog_mutil_check_view_vertical_spacing = 0x7f090131;

		public static final int dialog_padding_bottom = 0x7f090132;

		public static final int dialog_padding_left = 0x7f090133;

		public static final int dialog_padding_rigtht = 0x7f090134;

		public static final int dialog_padding_width = 0x7f090135;

		public static final int header_footer_left_right_padding = 0x7f09015b;

		public static final int header_footer_top_bottom_padding = 0x7f09015c;

		public static final int indicator_corner_radius = 0x7f09016e;

		public static final int indicator_internal_padding = 0x7f09016f;

		public static final int indicator_right_padding = 0x7f090170;
	}

	/**
	 * The dialog_ drawables fill one block without gaps from 0x7f020178 to 0x7f02018a. The
	 * loading_ ones run from 0x7f0201fc to 0x7f0201ff, and the pull-to-refresh ones from
	 * 0x7f0202c9 to 0x7f0202cd.
	 */
	public static final class DrawableIds {
		public static final int dialog_bg = 0x7f020178;

		public static final int dialog_btn_cancle_selector = 0x7f020179;

		public static final int dialog_btn_ok_selector = 0x7f02017a;

		public static final int dialog_btn_press = 0x7f02017b;

		public static final int dialog_btn_selector = 0x7f02017c;

		public static final int dialog_cancle_btn = 0x7f02017d;

		public static final int dialog_cancle_btn_select = 0x7f02017e;

		public static final int dialog_checkbox_nor = 0x7f02017f;

		public static final int dialog_checkbox_press = 0x7f020180;

		public static final int dialog_checkbox_selector = 0x7f020181;

		public static final int dialog_line = 0x7f020182;

		public static final int dialog_ok_btn = 0x7f020183;

		public static final int dialog_ok_btn_select = 0x7f020184;

		public static final int dialog_single_listview_selector = 0x7f020185;

		public static final int dialog_singlechoice_listview_press = 0x7f020186;

		public static final int dialog_singlechoice_radio_nor = 0x7f020187;

		public static final int dialog_singlechoice_radio_press = 0x7f020188;

		public static final int dialog_singlechoice_radio_selector = 0x7f020189;

		public static final int dialog_title_bg = 0x7f02018a;

		public static final int download_menu_desk_clock = 0x7f02018e;

		public static final int download_misc_file_type = 0x7f02018f;

		public static final int loading_car = 0x7f0201fc;

		public static final int loading_moon = 0x7f0201fd;

		public static final int loading_sun = 0x7f0201fe;

		public static final int loading_wheel = 0x7f0201ff;

		public static final int pulltorefresh_default_ptr_flip = 0x7f0202c9;

		public static final int pulltorefresh_default_ptr_rotate = 0x7f0202ca;

		public static final int pulltorefresh_indicator_arrow = 0x7f0202cb;

		public static final int pulltorefresh_indicator_bg_bottom = 0x7f0202cc;

		public static final int pulltorefresh_indicator_bg_top = 0x7f0202cd;
	}

	/**
	 * These IDs are for findViewById and similar lookups. deselect_all, download_title,
	 * download_menu_sort_by_date and download_menu_sort_by_size also exist in StringIds with other
	 * values, so the two classes are not interchangeable.
	 */
	public static final class ViewIds {
		public static final int appIcon = 0x7f0f03de;

		public static final int base_dialog_content_layout = 0x7f0f03a2;

		/**
		 * both, disabled, manualOnly, pullDownFromTop, pullFromEnd, pullFromStart and
		 * pullUpFromBottom hold the consecutive IDs 0x7f0f006e to 0x7f0f0074. flip and rotate
		 * follow at 0x7f0f0075 and 0x7f0f0076.
		 */
		public static final int both = 0x7f0f006e;

		public static final int child_button_dialog_cancel = 0x7f0f03aa;

		public static final int child_button_dialog_ok = 0x7f0f03a8;

		public static final int child_button_dialog_other = 0x7f0f03ac;

		public static final int date_ordered_list = 0x7f0f03ce;

		public static final int description = 0x7f0f03e0;

		public static final int deselect_all = 0x7f0f03d3;

		public static final int desk_setting_dialog_item_icon = 0x7f0f03c3;

		public static final int desk_setting_dialog_item_radiobtn = 0x7f0f03c5;

		public static final int desk_setting_dialog_item_text = 0x7f0f03c4;

		public static final int desk_setting_dialog_singleormulti_list = 0x7f0f03c2;

		public static final int dialog_cancel = 0x7f0f03a9;

		public static final int dialog_layout = 0x7f0f03a0;

		public static final int dialog_msg = 0x7f0f03ae;

		public static final int dialog_ok = 0x7f0f03a7;

		public static final int dialog_other = 0x7f0f03ab;

		public static final int dialog_title = 0x7f0f03a1;

		public static final int disabled = 0x7f0f006f;

		public static final int download_checkbox = 0x7f0f03d4;

		public static final int download_icon = 0x7f0f03d5;

		/**
		 * This is 0x7f0f06c4, which is not the same as StringIds.download_menu_sort_by_date,
		 * 0x7f0802b0.
		 */
		public static final int download_menu_sort_by_date = 0x7f0f06c4;

		public static final int download_menu_sort_by_size = 0x7f0f06c3;

		public static final int download_progress = 0x7f0f03d7;

		public static final int download_title = 0x7f0f03d6;

		public static final int empty = 0x7f0f03d0;

		public static final int fl_inner = 0x7f0f0598;

		public static final int flip = 0x7f0f0075;

		public static final int gridview = 0x7f0f0007;

		public static final int last_modified_date = 0x7f0f03d8;

		public static final int layout_bottom = 0x7f0f03a6;

		public static final int list_layout = 0x7f0f03c1;

		public static final int manualOnly = 0x7f0f0070;

		public static final int message_layout = 0x7f0f03ad;

		public static final int paused_text = 0x7f0f03e2;

		public static final int progress_bar = 0x7f0f03e1;

		public static final int progress_text = 0x7f0f03df;

		public static final int pullDownFromTop = 0x7f0f0071;

		public static final int pullFromEnd = 0x7f0f0072;

		public static final int pullFromStart = 0x7f0f0073;

		public static final int pullUpFromBottom = 0x7f0f0074;

		/**
		 * fl_inner and the four pull_to_refresh_ views hold the consecutive IDs 0x7f0f0598 to
		 * 0x7f0f059c.
		 */
		public static final int pull_to_refresh_image = 0x7f0f0599;

		public static final int pull_to_refresh_progress = 0x7f0f059a;

		public static final int pull_to_refresh_sub_text = 0x7f0f059c;

		public static final int pull_to_refresh_text = 0x7f0f059b;

		public static final int reactrootview = 0x7f0f0010;

		public static final int rotate = 0x7f0f0076;

		public static final int scrollview = 0x7f0f0014;

		public static final int selection_delete = 0x7f0f03d2;

		public static final int selection_menu = 0x7f0f03d1;

		public static final int show_download_list_button = 0x7f0f03dd;

		public static final int size_ordered_list = 0x7f0f03cf;

		public static final int size_text = 0x7f0f03da;

		public static final int start_download_button = 0x7f0f03dc;

		public static final int status_text = 0x7f0f03d9;

		public static final int tip_check_box = 0x7f0f03a4;

		public static final int tip_layout = 0x7f0f03a3;

		public static final int tip_text = 0x7f0f03a5;

		public static final int title = 0x7f0f001f;

		public static final int url_input_edittext = 0x7f0f03db;

		public static final int vitural_layout = 0x7f0f039f;

		public static final int webview = 0x7f0f0028;
	}

	/**
	 * These are string IDs to resolve with a string lookup. The permlab_ and permdesc_ entries
	 * come in matching pairs for the same five names.
	 */
	public static final class StringIds {
		public static final int button_cancel_download = 0x7f08014a;

		public static final int button_queue_for_wifi = 0x7f08014b;

		public static final int button_start_now = 0x7f08014c;

		public static final int cancel_running_download = 0x7f080154;

		public static final int delete_download = 0x7f08028a;

		public static final int deselect_all = 0x7f08028b;

		/**
		 * StyleIds.dialog_btn_cancle has the same name but is the style 0x7f0a01b0, not this
		 * string.
		 */
		public static final int dialog_btn_cancle = 0x7f08029d;

		public static final int dialog_btn_ok = 0x7f08029e;

		public static final int dialog_cannot_resume = 0x7f08029f;

		public static final int dialog_dont_show_again = 0x7f0802a0;

		public static final int dialog_failed_body = 0x7f0802a1;

		public static final int dialog_file_already_exists = 0x7f0802a2;

		public static final int dialog_file_missing_body = 0x7f0802a3;

		public static final int dialog_insufficient_space_on_cache = 0x7f0802a4;

		public static final int dialog_insufficient_space_on_external = 0x7f0802a5;

		public static final int dialog_media_not_found = 0x7f0802a6;

		public static final int dialog_paused_body = 0x7f0802a7;

		public static final int dialog_queued_body = 0x7f0802a8;

		public static final int dialog_running_body = 0x7f0802a9;

		public static final int dialog_title_not_available = 0x7f0802aa;

		public static final int dialog_title_queued_body = 0x7f0802ab;

		public static final int download_error = 0x7f0802ae;

		public static final int download_gowidget_network_unavailable = 0x7f0802af;

		public static final int download_menu_sort_by_date = 0x7f0802b0;

		public static final int download_menu_sort_by_size = 0x7f0802b1;

		public static final int download_no_application_title = 0x7f0802b2;

		public static final int download_paused = 0x7f0802b3;

		public static final int download_queued = 0x7f0802b4;

		public static final int download_running = 0x7f0802b5;

		public static final int download_success = 0x7f0802b6;

		public static final int download_title = 0x7f0802b8;

		public static final int download_unknown_title = 0x7f0802b9;

		public static final int keep_queued_download = 0x7f0802e2;

		public static final int missing_title = 0x7f0803d2;

		public static final int no_downloads = 0x7f0803db;

		public static final int notification_download_complete = 0x7f0803dd;

		public static final int notification_download_failed = 0x7f0803de;

		public static final int notification_filename_extras = 0x7f0803df;

		public static final int notification_filename_separator = 0x7f0803e0;

		public static final int notification_need_wifi_for_size = 0x7f0803e1;

		public static final int pause_download = 0x7f0803f0;

		public static final int permdesc_accessAllDownloads = 0x7f0803f1;

		public static final int permdesc_downloadCacheNonPurgeable = 0x7f0803f2;

		public static final int permdesc_downloadCompletedIntent = 0x7f0803f3;

		public static final int permdesc_downloadManager = 0x7f0803f4;

		public static final int permdesc_downloadManagerAdvanced = 0x7f0803f5;

		public static final int permlab_accessAllDownloads = 0x7f0803f6;

		public static final int permlab_downloadCacheNonPurgeable = 0x7f0803f7;

		public static final int permlab_downloadCompletedIntent = 0x7f0803f8;

		public static final int permlab_downloadManager = 0x7f0803f9;

		public static final int permlab_downloadManagerAdvanced = 0x7f0803fa;

		/**
		 * The six pull-to-refresh labels run without gaps from 0x7f0803fc to 0x7f080401, three
		 * with from_bottom in the name and three without.
		 */
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0803fc;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0803fd;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0803fe;

		public static final int pull_to_refresh_pull_label = 0x7f0803ff;

		public static final int pull_to_refresh_refreshing_label = 0x7f080400;

		public static final int pull_to_refresh_release_label = 0x7f080401;

		public static final int remove_download = 0x7f08041a;

		public static final int resume_download = 0x7f08041c;

		public static final int retry_download = 0x7f08041e;

		public static final int sdcard_size_warning = 0x7f080420;

		public static final int wifi_recommended_body = 0x7f080477;

		public static final int wifi_recommended_title = 0x7f080478;

		public static final int wifi_required_body = 0x7f080479;

		public static final int wifi_required_title = 0x7f08047a;
	}

	/**
	 * These are style and theme IDs, to be passed where a style resource is expected. The four
	 * dialog_ styles form the consecutive block 0x7f0a01b0 to 0x7f0a01b3.
	 */
	public static final class StyleIds {
		public static final int Dialog = 0x7f0a00e2;

		public static final int DialogAnimation = 0x7f0a00e3;

		public static final int Theme_Translucent = 0x7f0a014e;

		public static final int dialog_btn_cancle = 0x7f0a01b0;

		public static final int dialog_btn_ok = 0x7f0a01b1;

		public static final int dialog_content_text = 0x7f0a01b2;

		public static final int dialog_title_text = 0x7f0a01b3;
	}

	/**
	 * These are layout IDs to inflate. The download_ layouts run consecutively from 0x7f0300c7 to
	 * 0x7f0300cb, and the two pull-to-refresh headers follow at 0x7f03014c and 0x7f03014d.
	 */
	public static final class LayoutIds {
		public static final int dialog_base_layout = 0x7f0300b4;

		public static final int dialog_confirm_layout = 0x7f0300b5;

		public static final int dialog_single_list = 0x7f0300c2;

		public static final int dialog_single_list_item = 0x7f0300c3;

		public static final int download_list = 0x7f0300c7;

		public static final int download_list_group_header = 0x7f0300c8;

		public static final int download_list_item = 0x7f0300c9;

		public static final int download_main = 0x7f0300ca;

		public static final int download_status_bar_ongoing_event_progress_bar = 0x7f0300cb;

		public static final int pulltorefresh_pull_to_refresh_header_horizontal = 0x7f03014c;

		public static final int pulltorefresh_pull_to_refresh_header_vertical = 0x7f03014d;
	}

	/**
	 * This is the only menu resource here, to be inflated as a whole menu rather than used as an
	 * item ID.
	 */
	public static final class MenuIds {
		public static final int download_ui_menu = 0x7f100000;
	}

	/**
	 * PullToRefresh lists the pull-to-refresh attribute IDs in ascending order. Each
	 * PullToRefresh_ constant is the index of one attribute in that array, which is how a typed
	 * array obtained with this array is read. For example, PullToRefresh_ptrMode is 4, and
	 * PullToRefresh[4] is 0x7f010133, the value of AttrIds.ptrMode.
	 */
	public static final class StyleableIds {
		/**
		 * The index constants below assume exactly this order. Adding, removing or moving an entry
		 * means renumbering every index after it.
		 */
		public static final int[] PullToRefresh = {
			0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132, 0x7f010133, 0x7f010134, 0x7f010135, 0x7f010136, 
			0x7f010137, 0x7f010138, 0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d, 0x7f01013e, 
			0x7f01013f, 0x7f010140, 0x7f010141
		};

		/**
		 * 16, because 0x7f01013f is the seventeenth entry of the array.
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		/**
		 * 18 is the last index, matching the largest ID 0x7f010141 at the end of the 19-entry
		 * array.
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		/**
		 * 11 points at 0x7f01013a. With the other eighteen constants, every index from 0 to 18 is
		 * used exactly once.
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}
}
