/*
 * Lets the user pick a city from a list grouped by the first letter of each city's code, and
 * returns the outcome to the caller as an activity result. It reads the stored city id under
 * "city_id". It then loads cities from the local database, or, when that is empty, requests all
 * cities from the network, stores them and reloads them. The grouped data in mGroupCityList backs
 * CityAdapter, where each row holds a GridView driven by CityItemAdapter. Tapping a grid city
 * saves its id and returns RESULT_OK. Tapping the locate text returns RESULT_OK without changing
 * the id. Back returns RESULT_CANCELED.
 */
package com.elvator.velmerio.act;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.CityHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.GetHotCityListVo;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.SortCity;
import com.elvator.velmerio.utils.EmptyUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CityOptionAct extends BaseAct implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {

    private TextView mBack;
    private TextView mTitle;

    private TextView mLocateText;
    private ListView mCityListView;

    private CityAdapter mCityAdapter;
    /**
     * Starts as an empty list so the adapter reports zero rows until data has been grouped.
     */
    private List<CityData> mGroupCityList = new ArrayList();
    private List<HotCity> mCityList;

    /**
     * Id of the previously chosen city; used to show its name in mLocateText and to highlight its
     * grid cell.
     */
    private int selectedCity;

    /**
     * Kept only so onDestroy can cancel a request that is still pending.
     */
    private RequestHandle hotCityHandle;// 热门城市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_city_option);

        // getViews must run before iniDatas, because iniDatas writes the city name into
        // mLocateText; iniViews then builds the adapter over whatever iniDatas grouped.
        getViews();
        iniDatas();
        iniViews();
        setListeners();

        PvStatisDao.PV pv = new PvStatisDao.PV("M.ct");
        PvStatisDao.sendStatistics(this, this.getClass(), null, PvStatisDao.QIEHUANCHENGSHI,
                pv, null, null);
    }

    @Override
    public void getViews() {

        mLocateText = (TextView) findViewById(R.id.locate_city);
        mCityListView = (ListView) findViewById(R.id.city_grid);

        mBack = (TextView) findViewById(R.id.actionBarLeftBtn);
        mTitle = (TextView) findViewById(R.id.actionBarTitle);

        mTitle.setText(R.string.title_select_city);

    }

    @Override
    public void iniDatas() {
        // 获取老城市id
        selectedCity = Preference.getInt("city_id");
        Log.e("", "" + selectedCity);

        mCityList = CityDao.getList(this);
        if (mCityList != null && !mCityList.isEmpty()) {
            // The loop has no break, so if several entries share the id, the last one's name is
            // shown.
            for (HotCity city : mCityList) {
                if (city.getId() == selectedCity) {
                    mLocateText.setText(city.getName());
                }
            }
            mGroupCityList = getGroupCityList(mCityList);
        } else {
            // 数据库为空，访问网络，获取热门城市信息
            RequestParams param = new RequestParams();
            // 999 is used as the page size so that one response holds the whole city list.
            param.put("pageCount", 999);// 此处要获取全部城市
            hotCityHandle = CityHttpDao.getHotCity(this, param, this);
            // The dialog is dismissed by both onHttpSuccess and onHttpFailure.
            mLoadingDialog.show();
        }

    }

    @Override
    public void iniViews() {
        mBack.setVisibility(View.VISIBLE);
        mCityAdapter = new CityAdapter();
        mCityListView.setAdapter(mCityAdapter);

    }

    @Override
    public void setListeners() {
        mBack.setOnClickListener(this);
        mLocateText.setOnClickListener(this);
    }

    /**
     * @Description: 处理城市列表
     */
    private List<CityData> getGroupCityList(List<HotCity> cityList) {

        // Buckets cities by the upper-cased first character of their code and keeps input order
        // inside each bucket; for codes "ab", "cd", "ax" the result is A:[ab, ax] then C:[cd].
        List<CityData> GroupcityList = new ArrayList();
        HashMap<String, List<SortCity>> map = new HashMap<String, List<SortCity>>();
        // 根据城市code的首字母（大写）进行分组，并转为一个SortCity对象，存入以该首字母为key的map
        int size = cityList.size();
        for (int i = 0; i < size; i++) {
            HotCity city = cityList.get(i);
            // Requires each code to be non-empty, since substring(0, 1) needs at least one
            // character.
            String sortKey = city.getCode().substring(0, 1).toUpperCase(Locale.CHINA);
            SortCity sortCity = new SortCity();
            sortCity.setId(city.getId());
            sortCity.setCode(city.getCode());
            sortCity.setName(city.getName());
            sortCity.setStoreNum(city.getStoreNum());
            sortCity.setSortKey(sortKey);
            if (!map.containsKey(sortKey)) {
                // 如果map不存在此key，就说明此城市是首字母中的第一个城市，就新建一个citys的list
                List<SortCity> citys = new ArrayList();
                citys.add(sortCity);
                // 存入map中，并将map中对应的key赋值给map中的list
                map.put(sortKey, citys);
            } else {
                // 若map中存在此key，则不需要新建citys
                List<SortCity> citys = map.get(sortKey);
                citys.add(sortCity);
            }
        }
        // 将map转为为list
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            CityData cityData = new CityData();
            cityData.sortKey = key;
            cityData.citys = map.get(key);
            GroupcityList.add(cityData);
        }

        // 排序，按首字母升序
        Collections.sort(GroupcityList, new Comparator<CityData>() {
            @Override
            public int compare(CityData lhs, CityData rhs) {
                // String.compareTo compares char values, so single-letter keys come out A to Z and
                // digit keys before letters.
                return lhs.sortKey.compareTo(rhs.sortKey);
            }
        });

        return GroupcityList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns RESULT_OK without writing the preference, so the stored city stays as it
            // was.
            case R.id.locate_city:
                setResult(RESULT_OK);
                finish();

                break;

            case R.id.actionBarLeftBtn:

                onBackPressed();

                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) stops a request still in flight when the page closes.
        if (hotCityHandle != null) {
            hotCityHandle.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_HOT_CITY:
                GetHotCityListVo vo = (GetHotCityListVo) obj;
                if (vo.success) {
                    // 更新本地城市数据库
                    CityDao.deleteAll(this);

                    if (!EmptyUtils.isEmpty(vo.data)) {
                        ArrayList<HotCity> cityList = new ArrayList<>();
                        for (GetHotCityListVo.Data city : vo.data) {
                            HotCity hotCity = new HotCity();
                            hotCity.setId(city.id);
                            hotCity.setName(city.name);
                            hotCity.setCode(city.code);
                            hotCity.setStoreNum(city.storeNum);
                            cityList.add(hotCity);

                            // 根据id，显示当前选中的城市
                            if (hotCity.getId() == selectedCity) {
                                // selectedCity was read in iniDatas, so the name of the old city
                                // appears once the network list arrives.
                                mLocateText.setText(hotCity.getName());
                            }
                        }
                        CityDao.saveList(this, cityList);
                        // The list is re-read from the database so the grid shows what was
                        // actually stored.
                        mCityList = CityDao.getList(this);
                        mGroupCityList = getGroupCityList(mCityList);
                        // Needed because mGroupCityList was replaced with a new list after the
                        // adapter was set.
                        mCityAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        // Dismissed for every request code, not just the hot-city request.
        mLoadingDialog.dismiss();

    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // On failure the list simply stays empty; no retry is made.
        mLoadingDialog.dismiss();
    }

    /**
     * @ClassName: CityData
     * @Description: 将同首字母的城市放入用一个个list存放，再与首字母一起存入CityData
     */
    class CityData {

        String sortKey;
        /**
         * Cities whose codes start with sortKey, in their original order.
         */
        List<SortCity> citys;
    }

    /**
     * @ClassName: CityAdapter
     * @Description: ListView适配器，每个item包含一个显示同首字母城市的GridView
     */
    class CityAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(CityOptionAct.this);

        @Override
        public int getCount() {

            return mGroupCityList.size();
        }

        @Override
        public CityData getItem(int index) {
            return mGroupCityList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View conView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when conView is null, and its views
            // are cached in the tag.
            ViewHolder holder = null;
            if (null == conView) {
                conView = inflater.inflate(R.layout.adapter_city_option, parent, false);
                holder = new ViewHolder();
                holder.sortKey = (TextView) conView.findViewById(R.id.sort_key);
                holder.citys = (GridView) conView.findViewById(R.id.city_grid);
                conView.setTag(holder);
            } else {
                holder = (ViewHolder) conView.getTag();
            }

            final CityData cityData = getItem(position);
            holder.sortKey.setText(cityData.sortKey);
            // A fresh grid adapter is set on every bind because a recycled row may have shown
            // another letter group.
            holder.citys.setAdapter(new CityItemAdapter(cityData.citys));
            // The listener is replaced on each bind so it captures this row's cityData; its
            // position is the cell index within the grid.
            holder.citys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id is narrowed to int and stored; the next opening reads it back as
                    // selectedCity.
                    Preference.putInt("city_id", (int) cityData.citys.get(position).getId());// 选择城市后，更新sp中数据
                    setResult(RESULT_OK);
                    finish();
                }
            });
            return conView;
        }

        final class ViewHolder {

            TextView sortKey;
            GridView citys;
        }
    }

    /**
     * @ClassName: CityItemAdapter
     * @Description: GridView适配器，显示同首字母的城市
     */
    class CityItemAdapter extends BaseAdapter {

        private List<SortCity> citys;
        private final LayoutInflater inflater = LayoutInflater.from(CityOptionAct.this);

        public CityItemAdapter(List<SortCity> citys) {
            this.citys = citys;
        }

        @Override
        public int getCount() {
            return this.citys.size();
        }

        @Override
        public SortCity getItem(int position) {
            return citys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_city_item, parent, false);
                viewHolder = new CityViewHolder();
                viewHolder.city = (TextView) convertView.findViewById(R.id.city);
                // Taken once, when the cell is inflated, so the layout's original colours can be
                // restored later.
                viewHolder.defaultColors = viewHolder.city.getTextColors();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            SortCity city = getItem(position);
            viewHolder.city.setText(city.getName());

            // The selected city gets white text and the selected state; all others get the
            // defaults back, because a recycled cell may have been the highlighted one.
            if (city.getId() == selectedCity) {
                int color = getResources().getColor(R.color.white);
                viewHolder.city.setTextColor(color);
                viewHolder.city.setSelected(true);
            } else {
                viewHolder.city.setTextColor(viewHolder.defaultColors);
                viewHolder.city.setSelected(false);
            }

            return convertView;
        }

        class CityViewHolder {

            TextView city;
            ColorStateList defaultColors;
        }
    }

}
