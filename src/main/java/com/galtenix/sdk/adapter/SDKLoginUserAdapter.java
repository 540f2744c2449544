/*
 * SimpleAdapter binds each map into the row layout through the from and to arrays, and every row
 * also gets a delete handler on the view named xf_item_account_delete_tv. A delete runs in a fixed
 * order: remove the stored row through SDKDBUtils by the map's "id", drop the map from the list,
 * refresh the list view, then call resetUser on LoginFragment.sLoginFragment if it is set.
 */
package com.galtenix.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.galtenix.sdk.ui.fragment.LoginFragment;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.sdk.SDKDBUtils;

import java.util.List;
import java.util.Map;

/**
 * The stored accounts in the login popup; a row's delete control removes that account.
 */
public class SDKLoginUserAdapter extends SimpleAdapter {

    private final Context mContext;
    private final List<? extends Map<String, ?>> mData;

    public SDKLoginUserAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(ResourceUtils.getIdByName("xf_item_account_delete_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each map's "id" value must be an Integer for this cast. The list given to the
                // constructor must allow remove, because it is the same list that SimpleAdapter
                // draws from.
                SDKDBUtils.getInstance().deleteUserData(mContext, (Integer) mData.get(position).get("id"));
                mData.remove(position);
                notifyDataSetChanged();
                if (LoginFragment.sLoginFragment != null) {
                    LoginFragment.sLoginFragment.resetUser();
                }
            }
        });
        return view;
    }
}
