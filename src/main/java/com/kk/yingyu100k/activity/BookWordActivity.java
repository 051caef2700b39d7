/*
 * Shows the word table of the book stored in settings. onCreate asks the query manager for the
 * book's units (task 1), and onResult stores them and refreshes the pager. Each page then runs its
 * own words query, with that page's list adapter as the callback. Tapping a word opens the detail
 * slider with the unit id and the word. The indicator shows the unit name and its position, for
 * example "Unit 3  3/8" on the third of eight pages.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.data.book.unit.WordRecord;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.view.ItemListAdapter;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DbQueryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The word table of the current book: one page per unit with its words; a word opens the word
 * detail slider on its unit.
 */
public class BookWordActivity extends BaseActivity implements View.OnClickListener, BackgroundWorker.ResultCallback {
    /**
     * Request type of the units query; onResult ignores answers of any other type.
     */
    private static final int TASK_UNITS = 1;

    private Button backButton;
    private TextView indicatorView;
    private ViewPager viewPager;
    private final UnitPagerAdapter pagerAdapter = new UnitPagerAdapter();
    /**
     * Starts empty so the pager has no pages until the units arrive; onResult replaces the whole
     * list.
     */
    private List<WordRecord> units = new ArrayList<WordRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookword);
        View rootView = findViewById(R.id.book_word_root);
        // The background colour follows the boy or girl mode that DeviceUtils reports.
        rootView.setBackgroundResource(DeviceUtils.isBoyMode(this) ? R.color.main_color_boy : R.color.main_color_gril);
        backButton = (Button) findViewById(R.id.button_back);
        indicatorView = (TextView) findViewById(R.id.view_bookword_indicator);
        viewPager = (ViewPager) findViewById(R.id.vp_bookword);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the indicator on the page the user swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        backButton.setOnClickListener(this);

        // The book id is read once, here; a later change of the current book does not affect this
        // screen.
        DbQueryManager.getInstance().queryLessons(TASK_UNITS, SettingsStore.getBookId(this), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "book_word_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    /** The units of the book (task 1); each page then asks for its words. */
    @Override
    public void onResult(int requestType, Object data) {
        // A null answer leaves the earlier list, possibly still empty, in place.
        if (requestType == TASK_UNITS && data != null) {
            units = (List<WordRecord>) data;
            // Since getItemPosition returns POSITION_NONE, this rebuilds every page against the
            // new units.
            pagerAdapter.notifyDataSetChanged();
            // The page-change listener only fires on a change, so the indicator for the page
            // already showing is set here.
            showIndicator(viewPager.getCurrentItem());
        }
    }

    private void showIndicator(int position) {
        // Guards against an empty list or a position past the end; the text then stays as it was.
        if (position < units.size()) {
            indicatorView.setText(units.get(position).name + "  " + (position + 1) + "/" + units.size());
        }
    }

    private void openWord(WordRecord unit, String word) {
        Intent intent = new Intent(this, BookWordDetailSlideActivity.class);
        intent.putExtra(BookWordDetailSlideActivity.EXTRA_UNIT_ID, unit.id);
        intent.putExtra(BookWordDetailSlideActivity.EXTRA_WORD, word);
        startActivity(intent);
        AnalyticsHelper.onEvent(this, "book_word_item_click");
    }

    /** One page per unit. */
    private class UnitPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand, and returned as the page key that
            // isViewFromObject compares against.
            ListView list = (ListView) LayoutInflater.from(BookWordActivity.this).inflate(R.layout.view_bookword_content,
                    container, false);
            WordListAdapter adapter = new WordListAdapter(units.get(position));
            list.setAdapter(adapter);
            list.setOnItemClickListener(adapter);
            // Request type 0 is ignored by WordListAdapter.onResult. A page that is destroyed and
            // created again runs its query again.
            DbQueryManager.getInstance().queryWords(0, units.get(position).id, adapter);
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged rebuild all pages, so pages made before the units arrived
            // are replaced.
            return POSITION_NONE;
        }
    }

    /** The words of one unit, filled when its query answers. */
    private class WordListAdapter extends ItemListAdapter<com.kk.yingyu100k.worker.db.word.WordRecord>
            implements BackgroundWorker.ResultCallback, AdapterView.OnItemClickListener {
        final WordRecord unit;

        WordListAdapter(WordRecord unit) {
            super(R.layout.view_item_bookword);
            this.unit = unit;
        }

        @Override
        public void onResult(int requestType, Object data) {
            // A null answer leaves the rows unchanged.
            if (data != null) {
                setItems((List<com.kk.yingyu100k.worker.db.word.WordRecord>) data);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tapped word within the unit this list belongs to.
            openWord(unit, getItem(position).word);
        }

        @Override
        protected void bindRow(View row, com.kk.yingyu100k.worker.db.word.WordRecord word) {
            ((TextView) row.findViewById(R.id.item_book_word_name)).setText(word.word);
            ((TextView) row.findViewById(R.id.item_book_word_evo)).setText("[" + word.phonetic + "]");
            ((TextView) row.findViewById(R.id.item_book_word_detail)).setText(word.meaning);
        }
    }
}
