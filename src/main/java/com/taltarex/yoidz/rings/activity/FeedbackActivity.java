/*
 * Collects feedback text and hands it to whatever mail app answers a mailto link, with a fixed
 * subject. Empty input is stopped with a tip before any intent is built. The screen closes only
 * once a mail app has actually been started.
 */
package com.taltarex.yoidz.rings.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.base.BaseActivity;

/**
 * Feedback: the text goes to a mail app, addressed to the app's feedback mailbox.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("意见反馈");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            String text = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
            // Trimming runs first, so input made only of spaces or newlines counts as empty and
            // shows the tip.
            if (text.isEmpty()) {
                showTimedInfoTip(v, "请输入反馈内容");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, "意见反馈")
                    .putExtra(Intent.EXTRA_TEXT, text);
            // With no app to handle ACTION_SENDTO, startActivity throws ActivityNotFoundException.
            // finish is then skipped, so the screen stays open with the typed text and shows a
            // failure tip.
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                showTimedFailTip(v, "未找到邮件应用");
            }
        });
    }
}
