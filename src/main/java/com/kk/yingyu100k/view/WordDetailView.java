/*
 * Shows a looked-up word's detail and keeps three dictionary sections in step with their package
 * downloads. setViewsVaule fills the header lines and binds each section, which shows either its
 * text or a download line depending on whether the package supplied text. A section's button
 * starts that package's download; download broadcasts passed to updateDownloadState update the
 * matching section's progress and, once it finishes, query the last shown word again with this
 * view as callback. The answer comes back through onResult into setViewsVaule, so the sections
 * rebind with the new package's content.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.data.WordQueryManager;
import com.kk.yingyu100k.data.dict.detail.WordDetailData;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.worker.BackgroundWorker;

/**
 * One word's detail: the word, phonetic and meaning, then a section per dictionary package
 * (English-Chinese, synonyms and antonyms, example sentences). A section whose package is not
 * downloaded offers its download and follows it; when it finishes the word is looked up again.
 */
public class WordDetailView extends FrameLayout implements BackgroundWorker.ResultCallback {
    private final TextView wordView;
    private final TextView phoneticView;
    private final TextView meaningView;
    private final TextView emptyView;
    private final View detailView;
    /**
     * Order set in the constructor: English-Chinese, synonyms, sentences; setViewsVaule binds them
     * by these indexes, so both must change together.
     */
    private final Section[] sections;
    /**
     * Last word shown; null until data arrives, kept when null data is shown, and the word queried
     * again after a download.
     */
    private String word;

    /** A dictionary section: its content, or the download line while its package is missing. */
    private class Section implements OnClickListener {
        /**
         * Package name used both to start the download and to match broadcasts in
         * updateDownloadState.
         */
        final String resName;
        final TextView content;
        final View option;
        final ProgressBar bar;
        final TextView state;

        /**
         * Uses the outer view's findViewById, so sections can only be built after the layout is
         * inflated.
         */
        Section(String resName, int contentId, int optionId, int barId, int buttonId, int stateId) {
            this.resName = resName;
            content = (TextView) findViewById(contentId);
            option = findViewById(optionId);
            bar = (ProgressBar) findViewById(barId);
            state = (TextView) findViewById(stateId);
            findViewById(buttonId).setOnClickListener(this);
        }

        void bind(String text) {
            // Null text means the package is not downloaded: the content hides and the download
            // line shows.
            boolean downloaded = text != null;
            content.setVisibility(downloaded ? VISIBLE : GONE);
            // An empty string means the package is present but has nothing for this word, so the
            // empty prompt is shown instead.
            content.setText(downloaded && text.length() == 0 ? getContext().getString(R.string.word_detail_empty_prompt)
                    : text);
            option.setVisibility(downloaded ? GONE : VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Progress for this download arrives later through updateDownloadState, not here.
            PictureBookDownloader.download(getContext(), PictureBookDownloader.TYPE_DICT, resName, false, "");
            AnalyticsHelper.onEvent(getContext(), "word_detail_download_click");
        }
    }

    public WordDetailView(Context context) {
        this(context, null);
    }

    public WordDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_word_detail, this);
        wordView = (TextView) findViewById(R.id.word_detail_text_id);
        phoneticView = (TextView) findViewById(R.id.word_detail_voice_line_id);
        meaningView = (TextView) findViewById(R.id.word_detail_simple_shiyi_line_id);
        emptyView = (TextView) findViewById(R.id.word_detail_empty_prompt);
        detailView = findViewById(R.id.word_detail_scrollview);
        sections = new Section[] {
                new Section(WordQueryManager.DICT_EC, R.id.word_detail_cixing_line_id, R.id.word_detail_ec_line_option,
                        R.id.word_detail_ec_line_download_bar, R.id.word_detail_ec_line_option_btn,
                        R.id.word_detail_ec_line_option_state),
                new Section(WordQueryManager.DICT_SYNONYM, R.id.word_detail_tongfanyi_content_line_id,
                        R.id.word_detail_tongfanyi_line_option, R.id.word_detail_tongfanyi_line_download_bar,
                        R.id.word_detail_tongfanyi_line_option_btn, R.id.word_detail_tongfanyi_line_option_state),
                new Section(WordQueryManager.DICT_SENTENCE, R.id.word_detail_shuangyuliju_content_line_id,
                        R.id.word_detail_shuangyuliju_line_option, R.id.word_detail_shuangyuliju_line_download_bar,
                        R.id.word_detail_shuangyuliju_line_option_btn, R.id.word_detail_shuangyuliju_line_option_state) };
    }

    /** Shows a word's detail; null shows that nothing was found. */
    public void setViewsVaule(WordDetailData data) {
        detailView.setVisibility(data != null ? VISIBLE : GONE);
        emptyView.setVisibility(data != null ? GONE : VISIBLE);
        if (data == null) {
            return;
        }
        word = data.word;
        wordView.setText(data.word);
        phoneticView.setText(data.phonetic != null ? "[" + data.phonetic + "]" : "");
        meaningView.setText(data.meaning);
        sections[0].bind(data.ec);
        sections[1].bind(data.synonyms);
        sections[2].bind(data.sentences);
    }

    /** A download broadcast (action and progress) for the package resName. */
    public void updateDownloadState(String resName, String action, int progress) {
        for (Section section : sections) {
            if (!section.resName.equals(resName)) {
                continue;
            }
            // Matched by suffix, so any prefix before these endings is accepted; an action with
            // none of them changes nothing.
            if (action.endsWith("_waiting")) {
                section.state.setText(R.string.download_state_waiting);
            } else if (action.endsWith("_start") || action.endsWith("_step")) {
                section.bar.setVisibility(VISIBLE);
                section.bar.setProgress(progress);
                section.state.setText(progress + "%");
            } else if (action.endsWith("_pauseing") || action.endsWith("_paused")) {
                section.state.setText(R.string.download_state_pause);
            } else if (action.endsWith("_finished")) {
                section.bar.setVisibility(GONE);
                section.state.setText("");
                // With no word shown yet there is nothing to query again.
                if (word != null) {
                    // The answer comes through onResult on this view, which rebinds every section
                    // from the new data.
                    WordQueryManager.getInstance().queryWord(1, word, 90L, this);
                }
            }
        }
    }

    /** The word looked up again after a package arrived. */
    @Override
    public void onResult(int requestType, Object result) {
        setViewsVaule((WordDetailData) result);
    }
}
