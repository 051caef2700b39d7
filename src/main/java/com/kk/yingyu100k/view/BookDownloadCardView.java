/*
 * Sets up the shared package-card behaviour of PackageCardView for textbooks. The constructor
 * inflates the card layout and assigns the inherited view fields, and bind and updateStatus drive
 * the displayed state. The three overrides supply the download type, the event name and the prompt
 * strings.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.data.book.resource.BookResource;
import com.kk.yingyu100k.download.PictureBookDownloader;

/**
 * A textbook's offline package on OfflinePackageActivity: its name and state, download, pause (tap the
 * progress bar), continue and update buttons; a long press asks to delete it.
 */
public class BookDownloadCardView extends PackageCardView {

    public BookDownloadCardView(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        LayoutInflater.from(context).inflate(R.layout.view_card_book_download, this, true);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_bar);
        stepText = (TextView) findViewById(R.id.text_step);
        downloadButton = findViewById(R.id.btn_download);
        continueButton = findViewById(R.id.btn_continue);
        updateButton = findViewById(R.id.btn_update);
        // Called last, after every view field has been assigned.
        listen();
    }

    public void bind(BookResource resource, String resName) {
        // resName is set first so it is already in place when showStoredState runs.
        this.resName = resName;
        nameText.setText(resource.name);
        showStoredState();
    }

    public void updateStatus(int status, int progress) {
        // Shows a status and progress passed in from outside, in place of the stored state that
        // bind shows.
        showState(status, progress);
    }

    @Override
    int type() {
        return PictureBookDownloader.TYPE_BOOK;
    }

    @Override
    String event() {
        return "download_book";
    }

    @Override
    int[] prompts() {
        // Four prompts in a fixed order: download, continue, update, delete.
        return new int[] { R.string.mobiledata_book_package_download, R.string.mobiledata_book_package_continue_download,
                R.string.mobiledata_book_package_upgrade, R.string.delete_book_prompt };
    }
}
