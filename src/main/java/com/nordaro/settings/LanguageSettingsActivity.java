/*
 * Lets the user pick one of three language pairs and saves the choice as 0, 1 or 2 through
 * SharedPreferenceManager; a check image marks the chosen row. onCreate builds the views, wires a
 * click listener on each row and then calls setCurrentPair to show the stored choice. Each click
 * logs an analytics event with MobclickAgent, saves the index and shows only that row's image.
 * This keeps the screen and the saved preference in step without reloading.
 */
package com.nordaro.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.nordaro.softkeyboard.R;

import java.util.HashMap;
import java.util.Map;

public class LanguageSettingsActivity extends AppCompatActivity {
    /**
     * Clickable rows, one per pair.
     */
    private RelativeLayout mItemChEnPair;
    private RelativeLayout mItemChPtPair;
    private RelativeLayout mItemEnPtPair;

    /**
     * Check marks for the rows. After any click exactly one is visible; none is visible if the
     * stored value is outside 0 to 2.
     */
    private ImageView mItemChEnChoosen;
    private ImageView mItemChPtChoosen;
    private ImageView mItemEnPtChoosen;
    /**
     * The activity itself, kept because inside the anonymous listeners "this" refers to the
     * listener, while the analytics call needs a Context.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.setting_home_language_pair));

        initViews();
        setCurrentPair();   // 显示当前保存的语言对
    }

    private void initViews() {
        mItemChEnChoosen = findViewById(R.id.item_pair_ch_en_choosen);
        mItemChPtChoosen = findViewById(R.id.item_pair_ch_pt_choosen);
        mItemEnPtChoosen = findViewById(R.id.item_pair_en_pt_choosen);

        // 语言对：0 中英，1 中葡，2 英葡
        mItemChEnPair = findViewById(R.id.item_pair_ch_en);
        mItemChEnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats
                Map<String, String> map = new HashMap<>();
                // The event map has a single entry keyed by the language-pair statistics string,
                // with a value naming the chosen pair. All three rows therefore report the same
                // event and differ only in that value.
                map.put(getResources().getString(R.string.statics_key_language_pair),
                        getResources().getString(R.string.statics_value_language_ch_en));
                MobclickAgent.onEvent(mContext, StatisticsConstants.EventClickTransSettings, map);

                // The index is written before the check marks change, and setCurrentPair reads the
                // same index when the screen is opened again.
                SharedPreferenceManager.getInstance(getApplicationContext())
                        .setLanguagePair(0);
                mItemChEnChoosen.setVisibility(View.VISIBLE);
                mItemChPtChoosen.setVisibility(View.GONE);
                mItemEnPtChoosen.setVisibility(View.GONE);
            }
        });

        mItemChPtPair = findViewById(R.id.item_pair_ch_pt);
        mItemChPtPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put(getResources().getString(R.string.statics_key_language_pair),
                        getResources().getString(R.string.statics_value_language_ch_pt));
                MobclickAgent.onEvent(mContext, StatisticsConstants.EventClickTransSettings, map);

                // Same steps as the first row, with index 1 and the Chinese–Portuguese statistics
                // value.
                SharedPreferenceManager.getInstance(getApplicationContext())
                        .setLanguagePair(1);
                mItemChEnChoosen.setVisibility(View.GONE);
                mItemChPtChoosen.setVisibility(View.VISIBLE);
                mItemEnPtChoosen.setVisibility(View.GONE);
            }
        });

        mItemEnPtPair = findViewById(R.id.item_pair_en_pt);
        mItemEnPtPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put(getResources().getString(R.string.statics_key_language_pair),
                        getResources().getString(R.string.statics_value_language_pt_en));
                MobclickAgent.onEvent(mContext, StatisticsConstants.EventClickTransSettings, map);

                // Same steps again, with index 2. Note that the statistics value used here is the
                // one named pt_en.
                SharedPreferenceManager.getInstance(getApplicationContext())
                        .setLanguagePair(2);
                mItemChEnChoosen.setVisibility(View.GONE);
                mItemChPtChoosen.setVisibility(View.GONE);
                mItemEnPtChoosen.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Nothing needs saving on the way out, because every choice is written at the moment it is
        // clicked.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * All marks are hidden first so that at most one is shown, and a stored value other than 0, 1
     * or 2 leaves every mark hidden. Example: if getLanguagePair returns 1, only mItemChPtChoosen
     * becomes visible.
     */
    private void setCurrentPair() {
        mItemChEnChoosen.setVisibility(View.GONE);
        mItemChPtChoosen.setVisibility(View.GONE);
        mItemEnPtChoosen.setVisibility(View.GONE);

        int pair = SharedPreferenceManager.getInstance(getApplicationContext()).getLanguagePair();
        switch (pair) {
            case 0:
                mItemChEnChoosen.setVisibility(View.VISIBLE);
                break;
            case 1:
                mItemChPtChoosen.setVisibility(View.VISIBLE);
                break;
            case 2:
                mItemEnPtChoosen.setVisibility(View.VISIBLE);
                break;
        }
    }
}
