/*
 * Builds a settings screen that shows a title, draws the ad-notice icon as open or closed from the
 * flag stored in AdManager2, and sends taps on four views to the feedback screen, two privacy
 * pages or a toggle of that flag. onInflated reads the flag once to pick the icon, and viewClick
 * both flips the flag and swaps the icon so the two stay in step.
 */
package com.taltarex.yoidz.rings.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.ads.AdManager2;
import com.taltarex.yoidz.rings.ads.BaseAdFragment;
import com.taltarex.yoidz.rings.activity.FeedbackActivity;
import com.taltarex.yoidz.rings.activity.PrivacyActivity;

public class SettingFragment extends BaseAdFragment {

    /**
     * Both fields are assigned directly by SettingFragment_ViewBinding's constructor, which is why
     * they are package-visible rather than private.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void onInflated() {
        topBar.setTitle("个人中心");
        if(AdManager2.isAdNoticeOpen()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }

        // The toggle is shown only when the channel resource equals that one exact string. Every
        // other channel hides it, although its icon is still set above.
        if ("vivo".equals(getString(R.string.channel))) {
            qib_user_notice.setVisibility(View.VISIBLE);
        } else {
            qib_user_notice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.feedback, R.id.policy, R.id.layoutPrivacy, R.id.qib_user_notice})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.policy:
                // The policy row passes 1 and the privacy row passes 0 to PrivacyActivity.start.
                PrivacyActivity.start(getContext(), 1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(getContext(), 0);
                break;
            case R.id.qib_user_notice:
                // Each tap decides from the stored flag, not from the icon. Open becomes closed
                // and closed becomes open, and the icon and a short toast follow the new value.
                if(AdManager2.isAdNoticeOpen()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    AdManager2.setAdNoticeOpen(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    AdManager2.setAdNoticeOpen(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }
}
