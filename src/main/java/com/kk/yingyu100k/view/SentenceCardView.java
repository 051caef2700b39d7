package com.kk.yingyu100k.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.data.picture.page.SentenceItem;
import com.kk.yingyu100k.provider.SettingsStore;

/**
 * One page of a picture book: the page's picture with, under it, the translation of the sentence
 * being read, shown or hidden by the reader's translation switch.
 */
public class SentenceCardView extends FrameLayout {
    private final ImageView pictureView;
    private final TextView sentenceView;

    public SentenceCardView(Context context) {
        super(context);
        inflate(context, R.layout.view_picture, this);
        pictureView = (ImageView) findViewById(R.id.picture_root);
        sentenceView = (TextView) findViewById(R.id.picture_sentence_tv);
    }

    public void bind(String bookResource, SentenceItem item) {
        pictureView.setImageBitmap(BitmapFactory.decodeFile(item.image));
        setSentenceText(item.translation);
        setIsShowSectence(SettingsStore.isShowTranslation(getContext()));
    }

    /** Drops the page it showed, before the card is used for another page. */
    public void reset() {
        pictureView.setImageDrawable(null);
        sentenceView.setText("");
    }

    public void setSentenceText(String text) {
        sentenceView.setText(text);
    }

    public void setIsShowSectence(boolean show) {
        sentenceView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
