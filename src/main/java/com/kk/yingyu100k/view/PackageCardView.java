/*
 * Maps a package's numeric state to which buttons, progress bar and step text show, and turns taps
 * into PictureBookDownloader calls. The subclass wires a card by setting its view fields and
 * calling listen. It is then bound by setting resName and calling showStoredState, and taps before
 * resName is set are ignored. Downloads and updates go through askDownload, which checks the
 * network, and then through download, which checks storage and records an analytics event. The
 * state field, written only by showState, decides what a progress-bar tap or a long press does.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.NetworkUtils;

import java.io.File;

/**
 * What BookDownloadCardView and DictDownloadCardView share: one package's card that shows its state
 * (1 not downloaded, 2 downloading, 3 paused or failed, 4 downloaded, 5 deleting, 6 ready, 7 waiting)
 * and downloads, pauses, continues, updates and deletes it through PictureBookDownloader. On mobile data a
 * download asks first, and so does a delete. The subclass inflates its layout and sets the views.
 */
abstract class PackageCardView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    TextView nameText;
    TextView descText;
    TextView stepText;
    ProgressBar progressBar;
    View downloadButton;
    View continueButton;
    View updateButton;
    /** null when the layout has no delete button; a long press then asks to delete. */
    View deleteButton;

    String resName;
    /**
     * The last state passed to showState; onClick and onLongClick read it.
     */
    int state;

    PackageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The downloader's package type. */
    abstract int type();

    /** download_book / download_dict: the events are EVENT_download_click, _update_click, _delete_click. */
    abstract String event();

    /** The mobile-data questions: new download, continue, update; then the delete question. */
    abstract int[] prompts();

    final void listen() {
        downloadButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        } else {
            setOnLongClickListener(this);
        }
    }

    /** The state from the downloader and the disk, for a card just bound. */
    final void showStoredState() {
        int type = type();
        // Checked in this order so a running job wins over what is on disk. A package being
        // deleted shows state 5 even while its files still exist.
        if (PictureBookDownloader.isDeleting(resName)) {
            showState(5, 0);
        } else if (PictureBookDownloader.isWaiting(resName)) {
            showState(7, 0);
        } else if (PictureBookDownloader.isDownloading(resName)) {
            showState(2, 0);
        } else if (PictureBookDownloader.isOpening(resName)) {
            // A package being opened shows as downloading at 100%.
            showState(2, 100);
        } else if (PictureBookDownloader.isDownloaded(type, resName)) {
            showState(4, 0);
        } else if (PictureBookDownloader.isPaused(getContext(), resName)) {
            showState(3, 0);
        } else {
            showState(1, 0);
        }
    }

    final void showState(int state, int progress) {
        this.state = state;
        // Busy states show both the progress bar and the percent text; a paused card shows the bar
        // but not the text.
        boolean busy = state == 2 || state == 5 || state == 7;
        downloadButton.setVisibility(state == 1 ? VISIBLE : GONE);
        continueButton.setVisibility(state == 3 ? VISIBLE : GONE);
        updateButton.setVisibility(state == 4 || state == 6 ? VISIBLE : GONE);
        if (deleteButton != null) {
            // Delete is offered only for a package that has files: paused, downloaded or ready.
            deleteButton.setVisibility(state == 3 || state == 4 || state == 6 ? VISIBLE : GONE);
        }
        progressBar.setVisibility(busy || state == 3 ? VISIBLE : GONE);
        stepText.setVisibility(busy ? VISIBLE : GONE);
        progressBar.setProgress(progress);
        // The step text is set even while hidden; for example, progress 42 gives "42%".
        stepText.setText(progress + "%");
        switch (state) {
            case 2:
                descText.setText(R.string.download_state_downloading);
                break;
            case 3:
                descText.setText(R.string.download_state_pause);
                break;
            case 4:
            case 6:
                // The size is read from disk on each call for states 4 and 6, by walking the
                // package directory.
                long size = AppInfoUtils.getDirectorySize(new File(PictureBookDownloader.getPackagePath(resName)));
                descText.setText(getResources().getString(R.string.book_download_item_size_text,
                        Formatter.formatFileSize(getContext(), size)));
                break;
            case 5:
                descText.setText(R.string.deleting);
                break;
            case 7:
                descText.setText(R.string.download_state_waiting);
                break;
            default:
                descText.setText("");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The card is not bound yet, so there is nothing to download or delete.
        if (resName == null) {
            return;
        }
        if (v == downloadButton) {
            // Download and continue send the same event and both pass update false; only the
            // prompt differs.
            askDownload(prompts()[0], false, "_download_click");
        } else if (v == continueButton) {
            askDownload(prompts()[1], false, "_download_click");
        } else if (v == updateButton) {
            askDownload(prompts()[2], true, "_update_click");
        } else if (v == progressBar) {
            // Pausing works only while downloading or waiting; a tap on the bar in any other state
            // does nothing.
            if (state == 2 || state == 7) {
                PictureBookDownloader.pause(resName);
            }
        } else if (v == deleteButton) {
            askDelete();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Uses the same states the delete button shows for. Returning true consumes the long
        // press.
        if (resName != null && (state == 3 || state == 4 || state == 6)) {
            askDelete();
            return true;
        }
        return false;
    }

    private void askDownload(int prompt, final boolean update, final String event) {
        // On mobile data the user confirms first; on another connection the download starts at
        // once; with no connection only a toast is shown.
        if (NetworkUtils.isMobileNetwork(getContext())) {
            final ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage(prompt);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.download);
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    download(update, event);
                }
            });
            dialog.show();
        } else if (NetworkUtils.isNetworkAvailable(getContext())) {
            download(update, event);
        } else {
            Toast.makeText(getContext(), R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    private void download(boolean update, String event) {
        // The storage check runs after any confirmation, at the moment the download starts.
        if (AppInfoUtils.canDownload(getContext(), resName)) {
            PictureBookDownloader.download(getContext(), type(), resName, update, "");
            // Tracked only when the download was actually started.
            track(event);
        } else {
            Toast.makeText(getContext(), R.string.download_sdcard_full, Toast.LENGTH_SHORT).show();
        }
    }

    /** Dictionary events carry the dictionary's name. */
    private void track(String suffix) {
        if (type() == PictureBookDownloader.TYPE_DICT) {
            // For example, a dictionary download gives the event download_dict_download_click,
            // with resName as download_dict_name.
            AnalyticsHelper.onEventWithParam(getContext(), event() + suffix, "download_dict_name", resName);
        } else {
            AnalyticsHelper.onEvent(getContext(), event() + suffix);
        }
    }

    private void askDelete() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(prompts()[3]);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No showState call follows, so the card keeps its current look until a state is
                // pushed to it or it is bound again.
                PictureBookDownloader.delete(getContext(), type(), resName);
                track("_delete_click");
            }
        });
        dialog.show();
    }
}
