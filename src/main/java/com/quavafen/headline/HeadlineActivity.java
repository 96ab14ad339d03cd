/*
 * Hosts one headline page fragment under a title bar, set up from the launching intent. onCreate
 * reads the "extra" string and sets the bar title from the "title" extra or a default string. It
 * then adds a fresh HeadlineFragment to the content container, tagged with the extra when there is
 * one. onResume and onPause pass screen visibility on to that fragment.
 */
package com.quavafen.headline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.fragment.BaseFragment;
import com.quavafen.fragment.HeadlineFragment;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

/**
 * 用于显示新闻列表
 */
public class HeadlineActivity extends BaseActivity {

    /**
     * Page tag read from the intent's "extra" string; it stays null when there is no intent or no
     * such extra, and then the fragment keeps its own tag.
     */
    private String extraValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline);

        readIntent();

        setupTitleBar();
        addHeadlineFragment();
    }

    /**
     * 读取Intent里面携带的信息
     */
    private void readIntent() {
        if (getIntent() != null) {
            extraValue = getIntent().getStringExtra("extra");
        }
    }

    private void setupTitleBar() {
        CompActionBar actionBar = (CompActionBar) findViewById(R.id.title_layout);
        // A missing or empty "title" extra falls back to the built-in headline title, so the bar
        // never shows a blank title.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            actionBar.setTitle(getString(R.string.headline_title));
        } else {
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        actionBar.setUpDefaultToBack(this);
    }

    private void addHeadlineFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        BaseFragment fragment = HeadlineFragment.newInstance(null, 0);
        // Empty strings are skipped the same as null, so setPageTag only ever receives a non-empty
        // tag.
        if (!TextUtils.isEmpty(extraValue)) {
            fragment.setPageTag(extraValue);
        }
        transaction.add(R.id.content_container, fragment);
        transaction.commit();
    }

    /**
     * As the host, tells the page when it is shown or hidden; it loads its channels when shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        // The view check skips the call until the fragment has created its view, for example while
        // the add transaction has not yet run.
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            ((BaseFragment) fragment).onPageShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            ((BaseFragment) fragment).onPageHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
