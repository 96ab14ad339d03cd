/*
 * Turns a product's price history into chart-ready data and assembles a built-in default module
 * JSON. buildChartData derives a padded axis range and four price labels from the source's min and
 * max prices. It adds six date tags counting back from the newest record and a price list with
 * exactly 30 slots, using formatPrice and formatDate for the text. buildModuleJson needs only an
 * optional context, which it uses to read an HTML asset.
 */
package com.quavafen.worth.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavafen.crypto.FileUtils;
import com.quavafen.worth.detail.model.PriceRecord;
import com.quavafen.worth.detail.model.PriceSeries;
import com.quavafen.worth.detail.model.SourceInfo;

public class WorthDataHelper {

    private static final int MAX_CHART_POINTS = 30;

    public static PriceSeries buildChartData(SourceInfo source) {
        if (source == null) return null;
        ArrayList<PriceRecord> history = source.getHistoryList();
        if (history == null || history.isEmpty()) return null;

        PriceSeries series = new PriceSeries();

        double originMin = source.getMinPrice();
        double originMax = source.getMaxPrice();
        // The axis is padded below and above. For example, min 100 and max 200 give minIndex
        // floor(95.0)=95 and maxIndex ceil(202.0)=202.
        int minIndex = (int) Math.floor(originMin * 0.95);
        int maxIndex = (int) Math.ceil(originMax * 1.01);
        series.setMinIndex(minIndex);
        series.setMaxIndex(maxIndex);

        ArrayList<String> labels = new ArrayList<>();
        // The labels split the range into thirds: step 107/3≈35.67, giving ¥95, ¥130.7, ¥166.3 and
        // ¥202.
        double step = (maxIndex - minIndex) / 3.0;
        labels.add("¥" + minIndex);
        labels.add("¥" + formatPrice(minIndex + step));
        labels.add("¥" + formatPrice(minIndex + 2 * step));
        labels.add("¥" + maxIndex);
        series.setLabels(labels);

        ArrayList<String> tags = new ArrayList<>();
        int size = history.size();
        // The last history entry's time is the right edge. Six tags step back 0, 6, …, 30 days
        // from it and are inserted at the front, so the list runs oldest to newest. The 1000L
        // makes the millisecond product long.
        long lastTime = history.get(size - 1).getCreateTimeMillis();
        for (int i=0; i<6; i++) {
            tags.add(0, formatDate(lastTime - (i * 6 * 24 * 60 * 60 * 1000L)));
        }
        series.setTags(tags);

        ArrayList<Double> prices = new ArrayList<>();
        int startIndex = 0;
        // Prices always fill MAX_CHART_POINTS slots. For example, 12 records give 18 leading nulls
        // followed by the 12 prices, and 45 records keep only the last 30.
        if (size < MAX_CHART_POINTS) {
            int shortCount = MAX_CHART_POINTS - size;
            for (int i=0; i<shortCount; i++) {
                prices.add(null);
            }
        } else {
            startIndex = size - MAX_CHART_POINTS;
        }
        for (int i=startIndex; i<size; i++) {
            prices.add(history.get(i).getPrice());
        }
        series.setPrices(prices);

        return series;
    }

    public static String formatDate(long time) {
        // A new formatter is created on each call, using the default time zone and locale; "MM.dd"
        // gives month and day only.
        return new SimpleDateFormat("MM.dd").format(new Date(time));
    }

    public static String formatPrice(double price) {
        // At most one decimal and no trailing zero: 130.0 gives "130" and 166.333 gives "166.3".
        return new DecimalFormat("#.#").format(price);
    }

    /**
     * 构建默认的模块数据（banner、box列表及模块页html）
     */
	public static JSONObject buildModuleJson(Context context) {
        // Any exception is swallowed. Because jsonRoot is created first, it can come back without
        // "data".
        JSONObject jsonRoot = null;
        try {
            jsonRoot = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("totalpage", 2);

            JSONArray bannerlist = new JSONArray();
            JSONObject bannerObj = new JSONObject();
            // Holds a single banner with empty action and image, followed by four fixed box
            // entries; totalpage is fixed at 2.
            bannerObj.put("action", "");
            bannerObj.put("img", "");
            bannerlist.put(bannerObj);
            data.put("bannerlist", bannerlist);

            JSONArray boxlist = new JSONArray();
            JSONObject item101 = new JSONObject();
            item101.put("icon", "http://img.vendor.example/worthbuying/box11.png");
            item101.put("title", "9块9包邮");
            boxlist.put(item101);
            JSONObject item102 = new JSONObject();
            item102.put("icon", "http://img.vendor.example/worthbuying/box_necessary.png");
            item102.put("title", "车主必备");
            boxlist.put(item102);
            JSONObject item103 = new JSONObject();
            item103.put("icon", "http://img.vendor.example/worthbuying/box33.png");
            item103.put("title", "小编推荐");
            boxlist.put(item103);
            JSONObject item104 = new JSONObject();
            item104.put("icon", "http://img.vendor.example/worthbuying/box44.png");
            item104.put("title", "更多商品");
            boxlist.put(item104);
            data.put("boxlist", boxlist);

            // The HTML is read from an asset only when a context is given; without one, "rd1html"
            // is absent.
            if (context != null) {
                data.put("rd1html", FileUtils.readAssetFile(context, "worth_main_module_container.html"));
            }
            jsonRoot.put("data", data);

        } catch (Exception e) {}
        return jsonRoot;
	}
}
