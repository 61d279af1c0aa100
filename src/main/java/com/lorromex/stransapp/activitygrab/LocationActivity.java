/*
 * Lets the user pick an address on an AMap map and returns it to the caller. setUpMap centres the
 * map on the "lat"/"lon" extras and reverse-geocodes that point. onRegeocodeSearched passes the
 * formatted address to searCh, whose keyword POI search lands in onPoiSearched, which lists the
 * results deduplicated by address. Tapping the map or the search button starts the same chain
 * again, and editSearch records which one did. Tapping a list row ends the activity with RESULT_OK
 * and the chosen AddressBean under "addressInfo".
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.AddressBean;
import com.lorromex.stransapp.adapter.AddressAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationActivity extends BaseActivityManager implements AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private MapView mMapView = null;
    private AMap aMap = null;
    RecyclerView recyclerView;
    EditText etAddress;
    TextView tvSearch;
    /**
     * True only while the latest search came from the search button; onMapClick resets it, and
     * onPoiSearched reads it to decide whether to put a marker on the first result.
     */
    boolean editSearch = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate before init reads its map, just as it gets resume, pause,
        // save and destroy in the overrides below.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSearch = true;
                // The typed text becomes the POI keyword directly, skipping reverse geocoding.
                searCh(etAddress.getText().toString());
            }
        });
    }

    /**
     * setUpMap reads the coordinates back from the "lon" and "lat" extras, and the caller receives
     * the pick under request code 10.
     */
    public static void onShow(Activity mContext, double longitude, double latitude) {
        Intent intent = new Intent(mContext, LocationActivity.class);
        intent.putExtra("lon", longitude);
        intent.putExtra("lat", latitude);
        mContext.startActivityForResult(intent, 10);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard means the map is fetched and set up only once per instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.showIndoorMap(true);
        // Missing extras default to 0, which opens the map at latitude 0, longitude 0; LatLonPoint
        // and LatLng both take latitude first.
        LatLonPoint latLonPoint = new LatLonPoint(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        // Starts the reverse geocode that fills the list for the starting point; no marker is
        // placed for it.
        showAddress(latLonPoint);
        LatLng latLng = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        // change the center point of screen
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setOnMapClickListener(this);


    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    GeocodeSearch mGeocodeSearch;


    double longtitude, latitude;

    @Override
    public void onMapClick(LatLng latLng) {
        // Clearing first keeps at most one marker on the map.
        aMap.clear();
        editSearch = false;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        showAddress(latLonPoint);
        latitude = latLng.latitude;
        longtitude = latLng.longitude;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 1000 with a result is handled; anything else leaves the list as it was.
        if (regeocodeResult != null && rCode == 1000) {
            searCh(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    public void showAddress(LatLonPoint latLonPoint) {
        mGeocodeSearch = new GeocodeSearch(mContext);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        // Searches within radius 200 of the point, with coordinates in the AMap system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    List<AddressBean> mlist = new ArrayList<>();

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (poiResult != null && rCode == 1000) {//返回成功
            List<PoiItem> geocodeAddressList = poiResult.getPois();
            // A null or empty POI list returns without touching mlist, so the previous rows stay
            // on screen.
            if (geocodeAddressList != null && geocodeAddressList.size() > 0) {
                mlist.clear();
                for (PoiItem p : geocodeAddressList) {
                    AddressBean addressBean = new AddressBean();
                    // The row text is the district name followed by the snippet, and this joined
                    // string is also the key that distinctBySet02 deduplicates on.
                    addressBean.setAddress(p.getAdName() + p.getSnippet());
                    addressBean.setLat(p.getLatLonPoint().getLatitude());
                    addressBean.setLon(p.getLatLonPoint().getLongitude());
                    mlist.add(addressBean);
                }
                // mlist now refers to the same deduplicated list the adapter holds, so a clicked
                // position indexes the rows the user sees.
                mlist = distinctBySet02(mlist);
                AddressAdapter addressAdapter = new AddressAdapter(mlist);
                LinearLayoutManager lm = new LinearLayoutManager(mContext);
                lm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm);
                recyclerView.setAdapter(addressAdapter);
                addressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent();
                        intent.putExtra("addressInfo", mlist.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                if (editSearch) {
                    aMap.clear();
                    // Uses the raw first POI, which is also the first row, because deduplication
                    // keeps first occurrences.
                    LatLng latLng = new LatLng(geocodeAddressList.get(0).getLatLonPoint().getLatitude(), geocodeAddressList.get(0).getLatLonPoint().getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    aMap.addMarker(markerOptions);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    PoiSearch.Query query;
    PoiSearch poiSearch;

    public void searCh(String world) {
        // 初始化查询条件
        query = new PoiSearch.Query(world, "", "");
        // One page of five means at most five rows, fewer after deduplication.
        query.setPageSize(5);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);//设置查询页码
        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Keeps the first item for each address string and drops later ones, in order: addresses A, B,
     * A give A, B. An empty input gives an empty list, and the input list is not modified.
     */
    public static <T extends AddressBean> List<T> distinctBySet02(List<T> oldList) {
        Set<String> set = new HashSet<>(); //用于去重
        List<T> newList = new ArrayList<>();    //返回的新List集合
        for (T item : oldList) {
            if (!set.contains(item.getAddress())) {
                set.add(item.getAddress());
                newList.add(item);
            }
        }
        return newList;
    }
}
