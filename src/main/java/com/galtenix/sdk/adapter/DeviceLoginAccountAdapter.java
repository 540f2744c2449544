/*
 * Shows each DeviceLoginedAccount as a row whose text view, found by the resource name
 * xf_device_logined_account_item_tv, holds the user name. Tapping a row first writes that name to
 * the static SDKUtils.sFindAccount and then pops the activity's fragment back stack. The adapter
 * keeps the caller's list by reference and never changes it.
 */
package com.galtenix.sdk.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenix.sdk.bean.sdk.DeviceLoginedAccount;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.List;

/**
 * The accounts this device used; picking one hands its name to the login screen beneath.
 */
public class DeviceLoginAccountAdapter extends BaseAdapter {

    /**
     * Cast to FragmentActivity on every row tap, so the adapter must be built with a
     * FragmentActivity as its context.
     */
    private final Context mContext;
    private final List<DeviceLoginedAccount> mList;
    private final int mItemLayoutId;

    public DeviceLoginAccountAdapter(Context context, List<DeviceLoginedAccount> list, int itemLayoutId) {
        mContext = context;
        mList = list;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DeviceLoginedAccount getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so the inflated layout must contain the text view that
        // is looked up below.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        final String userName = getItem(position).getUserName();
        ((TextView) view.findViewById(ResourceUtils.getIdByName("xf_device_logined_account_item_tv"))).setText(userName);
        // The listener is replaced on every bind, so a recycled row uses the name of the item it
        // now shows, not the one it first held.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKUtils.sFindAccount = userName;
                ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
