package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrovex.pixasso.R;

/**
 * The button of a gallery drawing: download it, or play it once it is downloaded.
 */
public class DownloadImageView extends ImageView {

    public enum STATE {DOWNLOAD, PLAY}

    private STATE state = STATE.DOWNLOAD;

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE.DOWNLOAD);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
        setImageResource(state == STATE.PLAY ? R.drawable.icon_play : R.drawable.icon_download);
    }
}
