/*
 * Shows a list of POIs passed in the fragment arguments under "poilist", with one row per POI
 * giving its name, address and phone number. onCreate reads the list. onCreateView builds the
 * ListView, attaches a full-window empty-state text view and sets MyPoiListAdapter over the same
 * list. onDestroyView takes the empty view away again. The adapter binds rows through a view
 * holder kept in each row's tag.
 */
package com.fenremex.zndl.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenremex.zndl.android.data.ZndlPoiInfo;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ZndlPoiListFragment extends Fragment {
    public static final String TAG = "ZndlPoiListFragment";

    private ArrayList<ZndlPoiInfo> mPoiInfoList = null;
    private TextView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is stored by reference and shared with the adapter created in onCreateView.
        mPoiInfoList = (ArrayList<ZndlPoiInfo>) getArguments().getSerializable("poilist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_list, container, false);

        ListView poiListView = (ListView) view.findViewById(R.id.listPoi);
        //设置poi列表为空时显示的view
        setListEmptyView(poiListView);

        // The adapter's count drives whether the ListView or the empty view is visible.
        MyPoiListAdapter poiListAdapter = new MyPoiListAdapter(getActivity(), mPoiInfoList);
        poiListAdapter.setListView(poiListView);
        poiListView.setAdapter(poiListAdapter);

        return view;
    }

    /**
     * The empty-state view is added to the activity's content rather than to the fragment layout,
     * so it covers the whole window until onDestroyView removes it. ListView switches visibility
     * between itself and this view according to the adapter's count.
     */
    private void setListEmptyView(ListView listView) {
        TextView textViewEmpty = new TextView(getActivity());
        textViewEmpty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textViewEmpty.setText("无符合条件的结果");
        textViewEmpty.setTextSize(20);
        textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT params make the text fill the activity content area, centered by the
        // gravity above.
        getActivity().addContentView(textViewEmpty, params);
        mEmptyView = textViewEmpty;
        listView.setEmptyView(textViewEmpty);
    }

    /**
     * These lifecycle overrides, like onDestroy and onDetach below, only forward to the
     * superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class MyPoiListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ZndlPoiInfo> list;
        private ListView listView;

        public MyPoiListAdapter(Context context, ArrayList<ZndlPoiInfo> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        public void setListView(ListView lv) {
            this.listView = lv;
        }

        public void setListItem(ArrayList<ZndlPoiInfo> list) {
            this.list = list;
        }

        /**
         * Reads the current list each time, so a list swapped in by setListItem is used on the
         * next layout pass.
         */
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Rows have no stable ids; the position itself serves as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            PoiListViewHolder holder;
            // A recycled row already carries its holder in the tag, so the three findViewById
            // lookups happen only once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.poi_list_item, null);
                holder = new PoiListViewHolder();

                holder.textPoiName = (TextView) convertView.findViewById(R.id.textPoiName);
                holder.textPoiAddress = (TextView) convertView.findViewById(R.id.textPoiAddress);
                holder.textPoiPhoneNum = (TextView) convertView.findViewById(R.id.textPoiPhoneNum);
                convertView.setTag(holder);
            } else {
                holder = (PoiListViewHolder) convertView.getTag();
            }

            ZndlPoiInfo poi = list.get(position);

            // defaultIfBlank turns null, "" or whitespace-only values into "", so a recycled row
            // never keeps the previous POI's text.
            holder.textPoiName.setText(StringUtils.defaultIfBlank(poi.name, ""));
            holder.textPoiAddress.setText(StringUtils.defaultIfBlank(poi.address, ""));
            holder.textPoiPhoneNum.setText(StringUtils.defaultIfBlank(poi.phoneNum, ""));

            return convertView;
        }

        private class PoiListViewHolder {
            TextView textPoiName;
            TextView textPoiAddress;
            TextView textPoiPhoneNum;
        }

    }

}
