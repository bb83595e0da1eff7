/*
 * Shows the More menu of image-and-text items and routes all their taps through one onClick. Each
 * item registers this fragment as its listener, and onClick switches on the view id to open the
 * guide, contact, settings or violation query screen, or to show the share dialog.
 */
package com.dalrerio.android.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.ContactUsActivity;
import com.dalrerio.android.driver.activity.SettingsActivity;
import com.dalrerio.android.driver.activity.TermsServiceActivity;
import com.dalrerio.android.driver.activity.ViolationOfLawsActivity;
import com.dalrerio.android.driver.widget.ImgTextItemView;
import com.dalrerio.android.driver.widget.ShareDialog;

public class MoreFragment extends Fragment implements View.OnClickListener {
    ImgTextItemView driverGuideItem;  //司机指南
    ImgTextItemView contactItem;  //联系客服
    ImgTextItemView shareItem;   //分享朋友
    ImgTextItemView carUpdateItem;  //车辆更新
    ImgTextItemView settingsItem;   //设置
    ImgTextItemView queryItem;   //违章查询

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This changes the parent container's background, not just this fragment's layout.
        container.setBackgroundResource(R.color.color_transparent);
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        driverGuideItem = (ImgTextItemView) view.findViewById(R.id.sijizhinan);
        contactItem = (ImgTextItemView) view.findViewById(R.id.lianxikefu);
        shareItem = (ImgTextItemView) view.findViewById(R.id.share_friend);
        carUpdateItem = (ImgTextItemView) view.findViewById(R.id.car_update);
        settingsItem = (ImgTextItemView) view.findViewById(R.id.settings);
        queryItem = (ImgTextItemView) view.findViewById(R.id.query);

        // All six items share this listener, so adding an item needs both a registration here and
        // a case in onClick.
        settingsItem.setOnClickListener(MoreFragment.this);
        driverGuideItem.setOnClickListener(MoreFragment.this);
        contactItem.setOnClickListener(MoreFragment.this);
        shareItem.setOnClickListener(MoreFragment.this);
        carUpdateItem.setOnClickListener(MoreFragment.this);
        queryItem.setOnClickListener(MoreFragment.this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Cases match layout ids. An id with no case reaches default and does nothing.
        switch (v.getId()) {
            case R.id.sijizhinan:
                Intent guideIntent = new Intent(getActivity(), TermsServiceActivity.class);
                startActivity(guideIntent);
                break;
            case R.id.lianxikefu:
                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(intent);
                break;
            case R.id.share_friend:
                // Sharing shows a dialog over this screen instead of starting an activity.
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.show();
                break;
            case R.id.settings:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.query:
                Intent queryIntent = new Intent(getActivity(), ViolationOfLawsActivity.class);
                startActivity(queryIntent);
                break;
            default:
                break;
        }
    }
}
