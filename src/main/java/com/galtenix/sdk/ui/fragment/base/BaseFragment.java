package com.galtenix.sdk.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galtenix.sdk.ui.dialog.LoadWaitDialog;
import com.galtenix.sdk.ui.fragment.LoginFragment;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;

/**
 * A screen of the SDK: its clicks, its requests and its way to the other screens.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public void regClickListener(View root, int viewId) {
        root.findViewById(viewId).setOnClickListener(this);
    }

    /**
     * Shows the fragment in place of the current one, with no way back.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the fragment over the current one; back returns to it.
     */
    public void openFragment(int containerId, Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public void toLoginView() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(ResourceUtils.getIdByName("xf_fragment"), new LoginFragment()).commitAllowingStateLoss();
    }

    /**
     * GETs the url with the loading text shown, then calls httpCallback with 0 and the body, or with
     * -1 and the error's message.
     */
    public void httpRequest(final int requestType, String url, String loadingText) {
        LoadWaitDialog.show(getActivity(), loadingText);
        HttpUtils.call(Request.withUrl(url), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LoadWaitDialog.dismiss();
                if (getActivity() != null) {
                    httpCallback(requestType, 0, response.getString());
                }
            }

            @Override
            public void onFailed(Exception e) {
                LoadWaitDialog.dismiss();
                if (getActivity() != null) {
                    httpCallback(requestType, -1, e.getMessage());
                }
            }
        });
    }

    public abstract void httpCallback(int requestType, int resultCode, String resultStr);
}
