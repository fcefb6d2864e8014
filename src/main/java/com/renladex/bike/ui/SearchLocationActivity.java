/*
 * Lets the user pick a place by typing, and returns the chosen Tip to the caller. onCreate loads
 * the saved search history (a JSON array kept in SnappyDB) into the list. Text changes and editor
 * actions go to etLocationChanged, which shows the history for empty input and otherwise starts an
 * asynchronous AMap input-tips query whose listener filters and shows the results. Clicking a row
 * sets the Tip as the activity result, moves it to the front of the history and saves it before
 * finishing.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.renladex.bike.R;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.ui.bike.adapter.LocationAdapter;
import com.renladex.bike.util.SnappyDBUtil;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {
    /**
     * Result key for the chosen Tip; it holds the same string as INTENT_KEY_EXTRA_CITY.
     */
    public static final String INTENT_KEY_EXTRA_TIP = "extra_city";
    /**
     * Used both as the intent key for the caller's current location and as the SnappyDB key for
     * the history.
     */
    public static final String INTENT_KEY_LOCATION = "LOCATION";
    /**
     * When true, the hint label uses P1_1_S1_3 instead of the current-location text.
     */
    public static final String INTENT_KEY_ISMYLOCATION = "ISMYLOCATION";
    public static final String INTENT_KEY_IS_FROM_FINDBIKESTATION = "ISFROMFINDBIKESTATION";
    private static final String INTENT_KEY_EXTRA_CITY = "extra_city";
    @BindView(R.id.et_search) EditText etLocation;
    @BindView(R.id.rv_location) RecyclerView mLocationView;
    @BindView(R.id.tv_location) TextView tvLocation;
    @BindView(R.id.tv_hint) TextView tvHint;
    @BindView(R.id.empty) View tvEmpty;
    /**
     * Most recent first and capped at 10 by saveHistory; it is replaced by loaded data in
     * onCreate.
     */
    private List<Tip> histories;

    private String mCity;
    LocationAdapter mLocationAdapter;

    /**
     * Starts the screen without requesting a result, so the picked Tip reaches no caller.
     */
    public static void launchFrom(Context context, String city) {
        Intent intent = new Intent(context, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        context.startActivity(intent);
    }

    public static void launchFromForResult(Activity activity, LatLngAddress latLngAddress, boolean isMyLocation,
            int requestCode, String city) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, latLngAddress);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, isMyLocation);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above, plus a flag that swaps the search hint for the find-bike-station
     * text.
     */
    public static void launchFromForResult(Activity activity, LatLngAddress latLngAddress, boolean isMyLocation,
            int requestCode, String city, boolean fromFindBikeStation) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, latLngAddress);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, isMyLocation);
        intent.putExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, fromFindBikeStation);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchlocation);
        ButterKnife.bind(this);
        mCity = getIntent().getStringExtra(INTENT_KEY_EXTRA_CITY);
        if (getIntent().getBooleanExtra(INTENT_KEY_ISMYLOCATION, false)) {
            tvHint.setText(R.string.P1_1_S1_3);
        } else {
            tvHint.setText(getString(R.string.curlocation));
        }

        boolean isFromFindBikeStation = getIntent().getBooleanExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, false);
        if (isFromFindBikeStation) {
            etLocation.setHint(R.string.search_location_hint_from_find_bike_station);
        } else {
            etLocation.setHint(R.string.P1_1_S1_1);
        }
        // The caller's location address is shown as text; when it is absent, the label keeps its
        // layout default.
        LatLngAddress location = (LatLngAddress) getIntent().getParcelableExtra(INTENT_KEY_LOCATION);
        if (location != null) {
            tvLocation.setText(location.getAddress());
        }
        mLocationView.setLayoutManager(new LinearLayoutManager(this));
        mLocationView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.line_2)).size(1).build());
        mLocationAdapter = new LocationAdapter(this);
        mLocationAdapter.setOnItemClickListener(onLocationItemClickListener);
        mLocationView.setAdapter(mLocationAdapter);
        // Gson returns null for a missing stored string, which the check below turns into an empty
        // history.
        String tipJson = SnappyDBUtil.getObject(INTENT_KEY_LOCATION, String.class, INTENT_KEY_LOCATION);
        Tip[] tips = new Gson().fromJson(tipJson, Tip[].class);
        if (tips != null) {
            histories = new ArrayList<Tip>(Arrays.asList(tips));
        } else {
            histories = new ArrayList<>();
        }
        // Starts in history mode so the saved entries show before anything is typed.
        mLocationAdapter.clear();
        mLocationAdapter.addItems(histories);
        mLocationAdapter.enableHistory(true);
        mLocationView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any scroll state change hides the soft keyboard so that it does not cover the list.
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                InputMethodUtil.hideSoftKeyboard(etLocation);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The keyboard's action key reruns the search; returning false leaves the editor's default
        // action handling in place.
        etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                etLocationChanged();
                return false;
            }
        });
    }

    private LocationAdapter.OnLocationItemClickListener onLocationItemClickListener =
            new LocationAdapter.OnLocationItemClickListener() {
                @Override public void onNormalClick(int pos) {
                    Intent intent = new Intent();
                    // Returns the Tip to the caller, then records it in history before closing.
                    intent.putExtra(INTENT_KEY_EXTRA_TIP, mLocationAdapter.getItem(pos));
                    setResult(RESULT_OK, intent);
                    saveHistory(mLocationAdapter.getItem(pos));
                    finish();
                }

                @Override public void onHistoryClick(int pos) {
                    // In history mode, the last position acts as a clear-history control:
                    // confirming empties the list in memory, the adapter and the stored entry.
                    if (pos == mLocationAdapter.getItemCount() - 1) {
                        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P1_1_D1_1),
                                getString(R.string.P1_0_D2_2), getString(R.string.P1_1_D1_3),
                                new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        histories.clear();
                                        mLocationAdapter.clear();
                                        SnappyDBUtil.delObject(INTENT_KEY_LOCATION, INTENT_KEY_LOCATION);
                                    }
                                });
                    } else {
                        onNormalClick(pos);
                    }
                }
            };

    @OnClick(R.id.cancel) void cancel() {
        finish();
    }

    /**
     * Empty input restores history mode; any other input starts a tip query, and the results
     * replace the list when they arrive.
     */
    @OnTextChanged(R.id.et_search) void etLocationChanged() {
        if (etLocation.getText().length() == 0) {
            mLocationAdapter.enableHistory(true);
            mLocationAdapter.clear();
            mLocationAdapter.addItems(histories);
            showContent();
        } else {
            requestAMapInputTips(etLocation.getText().toString(), mCity);
            mLocationAdapter.enableHistory(false);
        }
    }

    private void requestAMapInputTips(String input, String city) {
        InputtipsQuery inputquery = new InputtipsQuery(input, city);
        // Restricts the tips to the city passed in at launch.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(getContext(), inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override public void onGetInputtips(List<Tip> list, int code) {
                // Only code 1000 updates the list; any other code leaves the current rows showing.
                if (code == 1000) {
                    list = filiterTips(list);
                    shouldShowEmpty(list);
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Keeps only tips that have both a POI ID and a point; a null list comes back as null.
     */
    private List<Tip> filiterTips(List<Tip> list) {
        if (list == null) {
            return null;
        }
        List<Tip> newTips = new ArrayList<>();
        for (Tip tip : list) {
            if (!TextUtils.isEmpty(tip.getPoiID()) && tip.getPoint() != null) {
                newTips.add(tip);
            }
        }
        return newTips;
    }

    /**
     * Replaces the rows with the new results and toggles between the list and the empty view.
     */
    private void shouldShowEmpty(List<Tip> list) {
        mLocationAdapter.clear();
        mLocationAdapter.addItems(list);
        if (mLocationAdapter.getItemCount() > 0) {
            showContent();
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        mLocationView.setVisibility(View.GONE);
    }

    private void showContent() {
        tvEmpty.setVisibility(View.GONE);
        mLocationView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes entries with the same name and address, drops the last entry when 10 or more remain,
     * then puts the tip first and saves the whole list. Example: re-picking an existing entry in a
     * full list of 10 removes it first, leaving 9, so nothing else is dropped.
     */
    private void saveHistory(Tip tip) {
        if (histories != null && tip != null) {
            for (Iterator<Tip> iterator = histories.iterator(); iterator.hasNext(); ) {
                Tip x = iterator.next();
                if (x.getName().equals(tip.getName()) && x.getAddress().equals(tip.getAddress())) {
                    iterator.remove();
                }
            }
        }
        if (histories != null && histories.size() >= 10) {
            histories.remove(histories.size() - 1);
        }
        histories.add(0, tip);
        // The whole list is stored as one JSON string under the same key that onCreate reads.
        SnappyDBUtil.saveObject(INTENT_KEY_LOCATION, new Gson().toJson(histories), INTENT_KEY_LOCATION);
    }
}
