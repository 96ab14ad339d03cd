/*
 * Loads every city from LocationService once and sorts the cities by lower-case pinyin. showCities
 * then rebuilds the adapter's groups from scratch whenever the keyword or the checked set changes.
 * In multi mode, the names in the launch intent seed selectedCities, which is also handed to the
 * adapter. Each checkbox change edits that list and rebuilds the groups, and the done button
 * returns it. In single mode a tap on a city row returns that city at once. The letter index and
 * the search box both act on the groups showCities last built, so initViews has to run before the
 * first showCities.
 */
package com.quavafen.carlife;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.view.CityListAdapter;
import com.quavafen.carlife.view.CityListIndexBar;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Choose a city from the city database: a search box (name or pinyin), the located city, hot
 * cities and the cities by the first letter of their pinyin, with a letter index.
 * <p>
 * Mode 1 (the default) returns the tapped city as "city". Mode 2 lets several cities be checked,
 * shows them in a header row and returns them as "key_select_citys" on the done button; the names
 * of the cities checked at the start come in the same key as a string list.
 */
public class CityListActivity extends BaseActivity {

    public static final String KEY_SELECT_MODE = "key_select_mode";
    public static final String KEY_SELECT_CITYS = "key_select_citys";
    public static final String KEY_CITY = "city";

    public static final int SELECT_MODE_SINGLE = 1;
    public static final int SELECT_MODE_MULTI = 2;

    /**
     * Matched by exact name against allCities; a name with no city is skipped, and if none match
     * the hot group is left out.
     */
    private static final String[] HOT_CITY_NAMES = {"北京", "上海", "广州", "深圳", "杭州", "成都"};

    private ListView listView;
    private EditText searchView;
    private CityListIndexBar indexBar;
    private TextView dialogText;

    private CityListAdapter adapter;
    /**
     * Read once in onCreate; in this class any value other than SELECT_MODE_MULTI takes the
     * single-mode paths.
     */
    private int selectMode = SELECT_MODE_SINGLE;
    private ArrayList<CityInfo> allCities;
    /**
     * Filled in allCities order from the intent, then each newly checked city is appended at the
     * end.
     */
    private ArrayList<CityInfo> selectedCities = new ArrayList<CityInfo>();
    /**
     * Trimmed and lower-cased search text; empty means no search is active.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_city_list_layout);

        selectMode = getIntent().getIntExtra(KEY_SELECT_MODE, SELECT_MODE_SINGLE);

        // Copied into a new list so the sort below does not reorder the list LocationService
        // returned.
        allCities = new ArrayList<CityInfo>(LocationService.getInstance(this).getCities());
        // A null pinyin compares as "", so such cities sort first. Collections.sort is stable, so
        // cities with equal pinyin keep the service's order.
        Collections.sort(allCities, new Comparator<CityInfo>() {
            @Override
            public int compare(CityInfo lhs, CityInfo rhs) {
                return pinyinOf(lhs).compareTo(pinyinOf(rhs));
            }
        });
        // The checked order follows allCities, not the names list, and names that match no city
        // are dropped.
        if (selectMode == SELECT_MODE_MULTI) {
            ArrayList<String> names = getIntent().getStringArrayListExtra(KEY_SELECT_CITYS);
            if (names != null) {
                for (CityInfo city : allCities) {
                    if (names.contains(city.name)) {
                        selectedCities.add(city);
                    }
                }
            }
        }

        // The adapter is created in initViews, so showCities, which calls adapter.setGroups, must
        // come after it.
        initViews();
        showCities();
    }

    private void initViews() {
        CompActionBar actionBar = (CompActionBar) findViewById(R.id.titlebar);
        actionBar.setUpDefaultToBack(this);
        actionBar.setTitle(getString(R.string.carlife_city_list_title));

        searchView = (EditText) findViewById(R.id.search);
        listView = (ListView) findViewById(R.id.list);
        indexBar = (CityListIndexBar) findViewById(R.id.indexbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        indexBar.setTextView(dialogText);

        // Starts with no groups; the showCities call in onCreate fills it.
        adapter = new CityListAdapter(this, new ArrayList<CityGroup<CityInfo>>());
        adapter.setSelectMode(selectMode);
        adapter.setSelectHeaderEnabled(selectMode == SELECT_MODE_MULTI);
        adapter.setSelectedCities(selectedCities);
        listView.setAdapter(adapter);

        if (selectMode == SELECT_MODE_MULTI) {
            actionBar.setRightText(R.string.carlife_city_list_done);
            actionBar.setRightTextVisibility(View.VISIBLE);
            actionBar.setRigthTextClickListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection();
                }
            });
            // Removing before re-adding keeps a city in the list at most once, even if it is
            // checked twice. Rebuilding the groups refreshes the checked header group. Buttons
            // whose tag is not a CityInfo are ignored.
            adapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object city = buttonView.getTag();
                    if (city instanceof CityInfo) {
                        selectedCities.remove(city);
                        if (isChecked) {
                            selectedCities.add((CityInfo) city);
                        }
                        showCities();
                    }
                }
            });
            // CompoundButton.toggle goes through setChecked, so a tap anywhere on the row ends in
            // the checked listener above.
            adapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) v.findViewById(R.id.city_list_item_check);
                    if (check != null) {
                        check.toggle();
                    }
                }
            });
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows whose item is not a CityInfo, such as group title rows, do nothing when
                    // tapped.
                    Object item = adapter.getItem(position);
                    if (item instanceof CityInfo) {
                        Intent data = new Intent();
                        data.putExtra(KEY_CITY, (CityInfo) item);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }

        indexBar.setOnTouchingLetterChangedListener(new CityListIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A negative position means no group starts with that letter, so the list stays
                // where it is.
                int position = adapter.getPositionForLetter(s.charAt(0));
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Locale.US keeps lower-casing independent of the device language. Trimming makes
                // whitespace-only input count as no search, which restores the full list.
                keyword = s.toString().trim().toLowerCase(Locale.US);
                showCities();
            }
        });
    }

    /**
     * Builds the groups for the current keyword. Without a keyword: the checked cities (mode 2),
     * the located city, the hot cities, then every city under its letter. With one: only the
     * matching cities under their letters.
     */
    private void showCities() {
        ArrayList<CityGroup<CityInfo>> groups = new ArrayList<CityGroup<CityInfo>>();
        // The checked group is added even when it is empty, and also while searching.
        if (selectMode == SELECT_MODE_MULTI) {
            CityGroup<CityInfo> selectedGroup = new CityGroup<CityInfo>(getString(R.string.carlife_city_list_selected));
            selectedGroup.addItems(selectedCities);
            groups.add(selectedGroup);
        }

        boolean searching = !TextUtils.isEmpty(keyword);
        if (!searching) {
            // Matching by equals against allCities puts the database's own instance in the group.
            // A null or unknown located city adds no group.
            CityInfo gpsCity = LocationService.getInstance(this).getGpsCity();
            for (CityInfo city : allCities) {
                if (city.equals(gpsCity)) {
                    CityGroup<CityInfo> gpsGroup = new CityGroup<CityInfo>(getString(R.string.carlife_city_list_located));
                    gpsGroup.addItem(city);
                    groups.add(gpsGroup);
                    break;
                }
            }

            // Shares its title with the first entry of the index bar's letters, not with a pinyin
            // letter.
            CityGroup<CityInfo> hotGroup = new CityGroup<CityInfo>(CityListIndexBar.indexLetters[0]);
            for (String name : HOT_CITY_NAMES) {
                for (CityInfo city : allCities) {
                    if (name.equals(city.name)) {
                        hotGroup.addItem(city);
                        break;
                    }
                }
            }
            if (!hotGroup.getItems().isEmpty()) {
                groups.add(hotGroup);
            }
        }

        // allCities is sorted by pinyin, so cities with the same first letter are adjacent. A new
        // group opens only when the letter changes, giving one group per letter.
        CityGroup<CityInfo> letterGroup = null;
        for (CityInfo city : allCities) {
            String pinyin = pinyinOf(city);
            // A city is kept if its pinyin starts with the keyword or its name contains it. For
            // example, "hang" matches any city whose pinyin begins "hang".
            if (searching && !pinyin.startsWith(keyword)
                    && (city.name == null || !city.name.contains(keyword))) {
                continue;
            }
            // "hangzhou" gives "H". A city with no pinyin goes under "#", which sorts before every
            // letter group.
            String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.US);
            if (letterGroup == null || !letter.equals(letterGroup.getTitle())) {
                letterGroup = new CityGroup<CityInfo>(letter);
                groups.add(letterGroup);
            }
            letterGroup.addItem(city);
        }

        adapter.setGroups(groups);
    }

    private void finishWithSelection() {
        // With nothing checked the caller gets RESULT_CANCELED and no data.
        if (selectedCities.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(KEY_SELECT_CITYS, new ArrayList<CityInfo>(selectedCities));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String pinyinOf(CityInfo city) {
        // Turning null into "" keeps the comparator and the letter grouping free of null checks.
        return city.pinyin == null ? "" : city.pinyin.toLowerCase(Locale.US);
    }
}
