/*
 * Shows a daily-reward dialog with five day icons and ticks off the days of the current streak
 * already collected. showDialog must run before the collect button is tapped, because it builds
 * the dialog and sets the day ImageViews and daysInRow that the click handler reads. On collect,
 * any registered listener is told first. Then today's icon is ticked and the dialog closes 900 ms
 * later.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.pixasso.R;

public class DialogDailyRewards {

    public Dialog dialog;
    ImageView imgDay1, imgDay2, imgDay3, imgDay4, imgDay5;
    OnCollectRewardListener mOnCollectRewardListener;

    /**
     * Streak length counting today, expected from 1 to 5. showDialog ticks the days before it, and
     * the collect click ticks this day.
     */
    int daysInRow;

    public void showDialog(Activity activity, int daysInRow) {

        this.daysInRow = daysInRow;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_daily_rewards);

        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        // Tapping the title closes the dialog without collecting a reward.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnCollectReward = (Button) dialog.findViewById(R.id.btnCollectReward);
        btnCollectReward.setTypeface(custom_font);

        imgDay1 = (ImageView) dialog.findViewById(R.id.imgDay1);
        imgDay2 = (ImageView) dialog.findViewById(R.id.imgDay2);
        imgDay3 = (ImageView) dialog.findViewById(R.id.imgDay3);
        imgDay4 = (ImageView) dialog.findViewById(R.id.imgDay4);
        imgDay5 = (ImageView) dialog.findViewById(R.id.imgDay5);

        Handler mHandler = new Handler();
        // Ticks the days already collected: a streak of N ticks days 1 to N-1. For example, 3
        // ticks days 1 and 2, leaving day 3 for the collect tap. A value of 1, or any value
        // outside 2 to 5, ticks nothing.
        switch (daysInRow) {
            case 2:
                imgDay1.setImageResource(R.drawable.ic_check);
                break;
            case 3:
                imgDay1.setImageResource(R.drawable.ic_check);
                imgDay2.setImageResource(R.drawable.ic_check);
                break;

            case 4:
                imgDay1.setImageResource(R.drawable.ic_check);
                imgDay2.setImageResource(R.drawable.ic_check);
                imgDay3.setImageResource(R.drawable.ic_check);
                break;

            case 5:
                imgDay1.setImageResource(R.drawable.ic_check);
                imgDay2.setImageResource(R.drawable.ic_check);
                imgDay3.setImageResource(R.drawable.ic_check);
                imgDay4.setImageResource(R.drawable.ic_check);
        }

        btnCollectReward.setOnClickListener(new onCollectClick());

        // The window attributes are set before show(). The slide style supplies the enter and exit
        // animations, and the transparent background removes the default dialog frame behind the
        // layout.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Optional. Without a listener, the collect button still ticks the day and closes the dialog.
     */
    public void setOnCollectRewardListener(OnCollectRewardListener onCollectRewardListener) {
        mOnCollectRewardListener = onCollectRewardListener;
    }

    public interface OnCollectRewardListener {

        void onCollectReward();

    }

    /**
     * Notifies the listener before the tick, then ticks day daysInRow and posts the dismiss 900 ms
     * later so the tick stays visible. For a daysInRow outside 1 to 5, no icon changes and the
     * dialog stays open.
     */
    class onCollectClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (mOnCollectRewardListener != null) {
                mOnCollectRewardListener.onCollectReward();
            }

            // The click runs on the UI thread, so this Handler binds to that thread's looper and
            // the delayed dismiss runs there too.
            Handler mHandler = new Handler();
            switch (daysInRow) {

                case 1:
                    imgDay1.setImageResource(R.drawable.ic_check);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 900);
                    break;

                case 2:
                    imgDay2.setImageResource(R.drawable.ic_check);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 900);
                    break;

                case 3:
                    imgDay3.setImageResource(R.drawable.ic_check);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 900);
                    break;

                case 4:
                    imgDay4.setImageResource(R.drawable.ic_check);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 900);
                    break;

                case 5:
                    imgDay5.setImageResource(R.drawable.ic_check);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 900);
                    break;
            }

        }
    }

}
