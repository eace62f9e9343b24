/*
 * Shows the images in the shared MediaGroupActivity.mediaList full screen in a swipeable pager. It
 * opens at the index given by the "start" extra and keeps a position/count title. PagerViewAdapter
 * builds each page from the same list and is given this activity's handler. On that handler,
 * message 0 refreshes the pager after the list changes and message 2 shows or hides the bars.
 * Share and delete both act on the entry at the pager's current index, so the list and the pager
 * must stay in step. Deleting removes the file and the list entry, then rebuilds the pages and
 * title, or closes the activity once the list is empty.
 */
package com.tutk.Ui.Photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.Media.MediaGroupActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;

public class GalleryViewerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PagerViewAdapter adapter;
    /**
     * Taken from the "dir" extra and handed to the adapter; it may be null when the extra is
     * absent.
     */
    private String directory;

    RelativeLayout titleView;
    LinearLayout bottomView;
    ViewPager viewPager;
    ImageView btn_back, btn_share, btn_del;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery);

        // Returning here skips all view lookups, so every view field stays null for this
        // short-lived instance.
        if (MediaGroupActivity.mediaList.size() == 0) {
            Utils.log("GalleryViewerActivity image files = 0");
            finish();
            return;
        } else {
            directory = getIntent().getStringExtra("dir");
            // Defaults to the first image when no "start" extra is sent.
            int start = getIntent().getIntExtra("start", 0);

            titleView = (RelativeLayout) findViewById(R.id.titleLL);
            bottomView = (LinearLayout) findViewById(R.id.BottomLL);
            title = (TextView) findViewById(R.id.main_title);
            btn_back = (ImageView) findViewById(R.id.lefticon);
            btn_back.setOnClickListener(this);
            btn_share = (ImageView) findViewById(R.id.share);
            btn_share.setOnClickListener(this);
            btn_del = (ImageView) findViewById(R.id.del);
            btn_del.setOnClickListener(this);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            // The adapter reads the static list on demand, so later removals show up after
            // notifyDataSetChanged.
            adapter = new PagerViewAdapter(GalleryViewerActivity.this, handler, directory);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(start);

            // Set directly, because the pager may not call onPageSelected for the initial item;
            // for example, start 2 with 5 images shows "3/5".
            title.setText((start + 1) + "/" + MediaGroupActivity.mediaList.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the zero-based position to one-based, so the last of 5 pages reads "5/5".
        title.setText((position + 1) + "/" + MediaGroupActivity.mediaList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lefticon:
                onBackPressed();
                break;
            case R.id.share:
                shareImage();
                break;
            case R.id.del:
                // Deletion runs only when OK is pressed; Cancel just closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.dlgAreYouSureToDeleteThisSnapshot)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteImage();
                                // Deleting the only image empties the list, and an empty pager has
                                // nothing to show, so the activity closes.
                                if (MediaGroupActivity.mediaList.size() == 0) {
                                    finish();
                                } else {
                                    Utils.log("GallerayView notifyDataSetChanged");
                                    // Since getItemPosition returns POSITION_NONE, every page is
                                    // rebuilt and the removed image's page goes away. The title is
                                    // then recomputed from whatever item the pager now holds.
                                    adapter.notifyDataSetChanged();
                                    onPageSelected(viewPager.getCurrentItem());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
    }




    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread here, so its work may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same refresh as the delete path: close when the list has emptied, otherwise
                // rebuild the pages and recount the title.
                case 0:
                    if (MediaGroupActivity.mediaList.size() == 0) {
                        finish();
                    } else {
                        viewPager.getAdapter().notifyDataSetChanged();
                        onPageSelected(viewPager.getCurrentItem());
                    }
                    break;
                case 2: // toggle the title and bottom bars
                    // Both bars take the same value, chosen from the title bar's state, so they
                    // always toggle together. INVISIBLE keeps their layout space, so the pager
                    // does not resize.
                    int visible = titleView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                    titleView.setVisibility(visible);
                    bottomView.setVisibility(visible);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends the image at the pager's current index to an app the user picks from a chooser.
     */
    void shareImage() {
        int current = viewPager.getCurrentItem();
        String path = MediaGroupActivity.mediaList.get(current).path;
        File file = new File(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", file);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        share.setType("image/*");
        startActivity(Intent.createChooser(share, getString(R.string.choose_share_app)));
    }

    /**
     * Removes the current entry by index whatever file.delete() returns; the caller then rebuilds
     * the pager.
     */
    void deleteImage() {
        int current = viewPager.getCurrentItem();
        String path = MediaGroupActivity.mediaList.get(current).path;
        File file = new File(path);
        file.delete();
        MediaGroupActivity.mediaList.remove(current);
    }
}
