/*
 * Shows the route points of one task on an AMap map, with a list of the points below it that
 * starts collapsed. onCreate sets up the map, shrinks the list to zero height, shows a progress
 * dialog and passes the "mid" extra to getMapPoint. getMapPoint fetches the points on an IO thread
 * and stores them in pointList. Back on the main thread it fills the list adapter and calls
 * initGeode, which draws markers and a red polyline, fits the camera and closes the dialog. The
 * "详细" action-bar button switches the list between collapsed and expanded. The activity's
 * lifecycle callbacks are passed on to the MapView.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.OnWayMapAdapter;
import com.lorromex.stransapp.bean.MapPointBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OnWayMapActivity extends BaseActivityManager {
    private AMap aMap;
    private MapView mapView;
    private ListView listView;
    /**
     * Replaced on the IO thread by the fetch, then read on the main thread by the success handler
     * and initGeode.
     */
    private List<MapPointBean> pointList=new ArrayList<>();
    private OnWayMapAdapter onWayMapAdapter;
    /**
     * True while the list is collapsed (weight 0); the right button flips it.
     */
    private boolean isBig=true;
    /**
     * LatLngs of the drawn points, in list order; filled by initGeode and used for the polyline
     * both there and in the expand handler.
     */
    ArrayList reallypoint=new ArrayList();
    /**
     * Stays null until initGeode receives a non-empty point list.
     */
    LatLngBounds.Builder boundsBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // The bundle must reach the MapView before getMap is used, so the map can restore its own
        // saved state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initView();
        listView = (ListView) findViewById(R.id.listviewmap);
        // Height 0 with weight 0 gives the list no space, so the map fills the layout; this
        // matches the initial isBig = true.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        listView.setLayoutParams(layoutParams);
        // On success initGeode closes this dialog; on failure the error handler closes it.
        disPlayProgress("请稍后...");
        // "mid" is the extra set by onShow and is sent to the server as taskId.
        getMapPoint(getIntent().getStringExtra("mid"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.on_way_map;
    }

    @Override
    public void initView() {
        initActionBarView("在途点情况", true, "详细", new ActionBarView.OnRightButtonClickListener() {
            @Override
            public void onClick(View view) {
                if (isBig){
                    // Weight 2 gives the list a share of the LinearLayout's spare space, so the
                    // map shrinks and the camera is fitted again to the loaded points with 15 px
                    // padding.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
                    listView.setLayoutParams(layoutParams);
                    isBig=false;
                    // bounds exist only after points have been loaded
                    if (boundsBuilder != null) {
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngBounds(boundsBuilder.build(), 15));
                    }
                    // Each expand adds another red polyline over reallypoint; earlier lines are
                    // not removed.
                    Polyline polyline = aMap.addPolyline(new PolylineOptions().
                            addAll(reallypoint).width(5)
                            .color(Color.RED));
                    polyline.isVisible();
                }else{
                    // Collapsing only changes the list size; markers and lines stay on the map.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
                    listView.setLayoutParams(layoutParams);
                    isBig=true;
                }
            }
        });
    }

    /**
     * Starts this activity, with the task id passed as the "mid" extra.
     */
    public static void onShow(Context con,String mid){
        Intent itnent=new Intent(con,OnWayMapActivity.class);
        itnent.putExtra("mid",mid);
        con.startActivity(itnent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    /**
     * Sends the "tasknodeview" command with {"taskId": taskid} and the UserProfile credentials,
     * encoded by BaseTools.ToBaseString. A "Y" status parses resData into pointList and emits a
     * single null item. Any other status reports an error carrying the server's "msg". A
     * JSONException becomes a generic "程序异常" error.
     */
    public void getMapPoint(final String taskid){
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "tasknodeview";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId",taskid);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        pointList = MapPointBean.getData(resData);
                        subscriber.onNext(null);
                    }else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                    // This handler does not close the dialog itself; initGeode does it at its end.
                    onWayMapAdapter=new OnWayMapAdapter(mContext, pointList);
                    listView.setAdapter(onWayMapAdapter);
                    initGeode(aMap, pointList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Closes the progress dialog before onPostResultError handles the failure.
                dismissDialog();
                    onPostResultError(throwable);
            }
        });
    }

    /**
     * Adds a default marker for each point whose latitude and longitude are non-zero and includes
     * it in the bounds; a point at (0.0, 116.3) is skipped, while one at (39.9, 116.3) gets a
     * marker. The camera is then fitted to all added points and a 5 px red line joins them in list
     * order. With an empty list nothing is drawn and boundsBuilder is left as it was.
     */
    public void initGeode(AMap aMap, List<MapPointBean> paramList) {
        if (paramList.size() > 0) {
            boundsBuilder = new LatLngBounds.Builder();
            for (int i=0;i<pointList.size();i++){
                if (paramList.get(i).getLATITUDE() != 0.0
                        && paramList.get(i).getLATITUDE() != 0.0
                        && !"".equals(paramList.get(i).getLATITUDE())
                        && paramList.get(i).getLONGITUDE() != 0.0
                        && paramList.get(i).getLONGITUDE() != 0.0
                        && !"".equals(paramList.get(i).getLONGITUDE())) {
                    LatLng localLatLng = new LatLng(paramList.get(i).getLATITUDE(),
                            paramList.get(i).getLONGITUDE());
                    reallypoint.add(localLatLng);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(localLatLng);
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker());
                    aMap.addMarker(markerOption);
                    boundsBuilder.include(localLatLng);
                }
            }
            // Fitting waits until the loop ends, so the bounds cover every marker.
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(boundsBuilder.build(), 15));
            Polyline polyline = aMap.addPolyline(new PolylineOptions().
                    addAll(reallypoint).width(5)
                    .color(Color.RED));
            polyline.isVisible();
        }
        // Runs whether or not the list had points, so the dialog from onCreate is always closed on
        // the success path.
        dismissDialog();
    }

}
