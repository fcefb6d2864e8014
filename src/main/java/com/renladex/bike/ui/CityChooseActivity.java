/*
 * Lets the user pick the service city: a header shows the located city, and a three-column grid
 * lists the franchisee cities with the current service city selected. Taps go through
 * processCityClick, which decides whether to finish unchanged, save at once or ask for
 * confirmation first. saveServiceCityInfo writes the choice to the application object and sets
 * RESULT_OK. Both views read the located and service city info from the application object and
 * compare them by city code.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.AreaResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CityChooseActivity extends BaseUiActivity {
    @BindView(R.id.tvCurrentCity)
    TextView mTVCurrentCity;

    @BindView(R.id.gvCities)
    ExpandableHeightGridView mGVCities;

    private CitiesAdapter mAdapter;

    private List<CityInfo> mListCities;

    /**
     * True when no located city is known; the header tap then only closes the screen, and grid
     * taps are saved without confirmation.
     */
    private boolean isLocating = false;
    /**
     * True when the located city's code equals the service city's code; set once in initView
     * before the header is built.
     */
    private boolean isSameCity = false;

    /**
     * Pairs an area item with whether it is drawn as selected; the header's item is always wrapped
     * with false.
     */
    private class CityInfo {
        public AreaResponse.AreaData.AreaItem areaItem;
        public boolean selected;

        public CityInfo(AreaResponse.AreaData.AreaItem areaItem, boolean selected) {
            this.areaItem = areaItem;
            this.selected = selected;
        }
    }

    public static void launchFrom(Context ctx) {
        Intent intent = new Intent(ctx, CityChooseActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK only when a city was saved; otherwise the activity keeps Android's
     * default RESULT_CANCELED.
     */
    public static void launchFromForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CityChooseActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        getNavigationBar().setTitleText(getString(R.string.city_choose_city_title));

        //判断切换的城市是否为定位城市
        LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        // A missing info becomes a placeholder string, and the two placeholders differ, so two
        // missing cities never count as the same city.
        String locationCityCode = (locationInfo == null ? "locationCityCode" : locationInfo.getCityCode());
        LocationInfo serviceInfo = MainApplication.getApplication().getServiceCityInfo();
        String serviceCityCode = (serviceInfo == null ? "serviceInfo" : serviceInfo.getCityCode());
        isSameCity = locationCityCode.equals(serviceCityCode);

        // isSameCity must be set before initCurrentCity, which reads it for the header's selection
        // and tap behaviour.
        initCurrentCity();
        initFranchiseeCities();
    }

    private void initCurrentCity() {
        // 判断当前切换的城市是否为定位城市
        LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        // Filled only when a located city exists; franchiseeId is the first id mapped to that city
        // code, or -1 when none is mapped.
        final AreaResponse.AreaData.AreaItem item = new AreaResponse.AreaData.AreaItem();
        if (locationInfo == null) {
            mTVCurrentCity.setText(R.string.city_choose_city_locating);
            isLocating = true;
            mTVCurrentCity.setSelected(false);
        } else {
            // Drops the trailing city-unit word from the name before display.
            String strCity = StringUtils.removeLastString(locationInfo.getCity(), getString(R.string.common_city_unit));
            mTVCurrentCity.setText(strCity);
            isLocating = false;
            mTVCurrentCity.setSelected(isSameCity);
            if(isSameCity)
            {
                mTVCurrentCity.getPaint().setFakeBoldText(true);
            }

            item.code = locationInfo.getCityCode();
            item.name = locationInfo.getCity();
            Long id = ListUtil.getFirst(FranchiseeManager.getInstance().getFranchiseeIdByCityCode(locationInfo.getCityCode()));
            item.franchiseeId = (id == null ? -1 : id);
        }
        // A header tap finishes with no result while locating, or when the located city is already
        // the service city; otherwise the located city goes through the normal click flow.
        mTVCurrentCity.setOnClickListener(v -> {
            if (isLocating) {
                finish();
            } else if (isSameCity) {
                finish();
            } else {
                CityInfo cityInfo = new CityInfo(item, false);
                processCityClick(cityInfo);
            }
        });
    }

    private void initFranchiseeCities() {
        // Cities come from stored franchisee data; with no data or no items, the grid stays empty.
        AreaResponse courseResponse = FranchiseeManager.getInstance().getFranchiseeInfo();
        LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        if (mListCities == null) {
            mListCities = new ArrayList<>();
        }

        if (courseResponse != null && courseResponse.data != null) {
            List<AreaResponse.AreaData.AreaItem> list = courseResponse.data.items;
            if (!ListUtil.isEmpty(list)) {
                for (AreaResponse.AreaData.AreaItem area : list) {
                    boolean isSelected = false;
                    // Compares with the service city, not the located one, so the highlighted cell
                    // is the city in use.
                    if (locationInfo != null && locationInfo.getCityCode() != null && locationInfo.getCityCode().equals(area.code)) {
                        // 选中
                        isSelected = true;
                    }
                    mListCities.add(new CityInfo(area, isSelected));
                }
            }
        }

        mAdapter = new CitiesAdapter(mListCities);
        mGVCities.setAdapter(mAdapter);
        mGVCities.setNumColumns(3);
        mGVCities.setExpanded(true);
    }

    /**
     * Checks run in order: an invalid item closes the screen; while locating, the choice is saved
     * at once; the current service city closes with no change; the located city is saved at once;
     * any other city asks for confirmation. Example: service city A, located city B: tapping B
     * saves with no dialog, tapping C shows the dialog.
     */
    private void processCityClick(CityInfo cityInfo) {
        if (cityInfo == null || cityInfo.areaItem == null) {
            finish();
            return;
        }

        if (isLocating) {
            saveServiceCityInfo(cityInfo);
            finish();
            return;
        }

        // An empty code never matches a non-empty area code, so a missing service city falls
        // through to the later checks.
        String newCityCode = "";
        LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        if (locationInfo != null) {
            newCityCode = locationInfo.getCityCode();
        }

        if (newCityCode.equals(cityInfo.areaItem.code)) {
            // 所选城市即当前服务城市
            finish();
            return;
        }

        String locationCode = "";
        locationInfo = MainApplication.getApplication().getLastCityInfo();
        if (locationInfo != null) {
            locationCode = locationInfo.getCityCode();
        }

        if (locationCode.equals(cityInfo.areaItem.code)) {
            // 选择定位城市
            saveServiceCityInfo(cityInfo);
            finish();
        } else {
            // 选择其他城市需要弹框提示
            CommonDialog.Params params = CommonDialog
                    .paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.city_choose_change_city_title)
                    .setMessage(R.string.city_choose_change_city_content)
                    .setOkButton(R.string.city_choose_change_city_button, v -> {
                        // ok按钮
                        saveServiceCityInfo(cityInfo);
                        finish();
                    })
                    .setCancelButton(R.string.cancel, null)
                    .build();
            // The screen stays open while the dialog shows; only the OK listener saves, so
            // cancelling leaves the service city unchanged.
            CommonDialog.show(getContext(), params);
        }
    }

    private void saveServiceCityInfo(CityInfo cityInfo) {
        if (cityInfo == null || cityInfo.areaItem == null) {
            return;
        }

        // Only name and code are stored, so the item's franchiseeId is not carried into the
        // LocationInfo.
        LocationInfo locationInfo = new LocationInfo(cityInfo.areaItem.name, cityInfo.areaItem.code);
        MainApplication.getApplication().setServiceCityInfo(locationInfo);
        // Every caller sets the result before calling finish, so the launching activity sees
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Wraps the same list instance as mListCities.
     */
    private class CitiesAdapter extends BaseAdapter {
        private List<CityInfo> mCities;

        public CitiesAdapter(List<CityInfo> list) {
            super();
            mCities = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero cells.
            return ListUtil.isEmpty(mCities) ? 0 : mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return  ListUtil.isEmpty(mCities) ? null : mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled through a ViewHolder kept as the view tag, so findViewById runs
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(CityChooseActivity.this).inflate(R.layout.item_city_choose_item, null);
                holder = new ViewHolder();
                holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CityInfo cityInfo = (CityInfo)getItem(position);
            if(cityInfo != null && cityInfo.areaItem != null) {
                if (TextUtils.isEmpty(cityInfo.areaItem.name)) {
                    // INVISIBLE rather than GONE keeps the cell's space in the grid when a city
                    // has no name.
                    holder.tvCity.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvCity.setVisibility(View.VISIBLE);
                    String strCity = StringUtils.removeLastString(cityInfo.areaItem.name, getString(R.string.common_city_unit));
                    //若城市名称大于七个字符则截取头尾三个字符并在中间拼接省略号
                    if(strCity.length() > 7)
                    {
                        // Example: the 9-character name ABCDEFGHI becomes ABC...GHI; names of 7
                        // characters or fewer are shown whole.
                        strCity = strCity.substring(0, 3) + "..." + strCity.substring(strCity.length() - 3, strCity.length());
                    }
                    holder.tvCity.setText(strCity);
                    holder.tvCity.setSelected(cityInfo.selected);
                    if(cityInfo.selected)
                    {
                        holder.tvCity.getPaint().setFakeBoldText(true);
                    }

                    // The listener is set again on every bind, so a recycled row always refers to
                    // the city at its current position.
                    holder.tvCity.setOnClickListener((v) -> {
                        processCityClick(cityInfo);
                    });
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvCity;
        }
    }
}
