/*
 * Supplies the gallery pager's pages from MediaGroupActivity.mediaList, reading the count and
 * paths live from that shared list. Each page first decodes the image bounds, then decodes the
 * image at a power-of-two reduction, and shows it in a ZoomImageView. That view is given the
 * activity's handler. Each page object is its inflated view, added to the container in
 * instantiateItem and removed in destroyItem. Returning POSITION_NONE makes every page rebuild
 * when the list changes.
 */
package com.tutk.Ui.Photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.aoni.ipc.p2picamera.R;

import com.tutk.Ui.Media.MediaGroupActivity;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.Comparator;

public class PagerViewAdapter extends PagerAdapter {

    private Context context;
    private Handler handler;
    /**
     * Orders newest first by lastModified. It never returns 0, so equal timestamps compare as -1
     * in either order.
     */
    public class FileComparator implements Comparator<MediaMainActivity.FileInfo>{
        public int compare(MediaMainActivity.FileInfo object1, MediaMainActivity.FileInfo object2) {
            if (object1.lastModified < object2.lastModified)
                return 1;
            else 
                return -1;
        }
    }
    String directory;
    public PagerViewAdapter(Context context, Handler handler, String dir){
        super();
        this.context = context;
        this.handler = handler;
        this.directory = dir;
    }

    /**
     * Called by the pager on layout and after notifyDataSetChanged, so it logs on each call.
     */
    public int getCount() {
        
        Utils.log("PagerViewAdapter count:"+ MediaGroupActivity.mediaList.size() );
        return MediaGroupActivity.mediaList.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because instantiateItem returns the page view itself.
        return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {

        // Marks every page as gone, so the pager destroys and recreates all of them after a
        // removal instead of keeping views for shifted indices.
        return POSITION_NONE;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Bitmap bitmap = null;
        View view = null;
        // Out-of-range positions get null and add no view.
        if (position < 0 || position >= MediaGroupActivity.mediaList.size()) {
            return view;
        }
        String imagePath = MediaGroupActivity.mediaList.get(position).path;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, which the
        // scale loop needs.
        ops.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(imagePath, ops);
        DisplayMetrics dm =  Utils.getDisplayMetrics(context);
        
        // Halves both sides until half of each fits the screen, doubling scale per halving, as
        // inSampleSize takes powers of two. For example, 4000x3000 on a 1080x1920 screen halves
        // once to 2000x1500; the next halves, 1000x750, fit, so scale is 2. A failed bounds decode
        // leaves sizes of -1, which fit at once and keep scale at 1.
        int scale = 1;
        int width = ops.outWidth;
        int height = ops.outHeight;
        while(true){
            if((width/2) <= dm.widthPixels && (height/2) <= dm.heightPixels)
                break;
            
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        // The second decode uses these options to load pixels at 1/scale of each side.
        ops.inSampleSize = scale;
        ops.inJustDecodeBounds = false;
        ops.inPurgeable = true;  
        ops.inInputShareable = true;  
        ops.inDither = false;  
        // RGB_565 takes 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(imagePath, ops);
        
        // Inflated with no parent; the view is attached by the addView below.
        view = LayoutInflater.from(context).inflate(R.layout.zoom_image_layout, null);
        ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
        zoomImageView.setImageBitmap(bitmap);
        zoomImageView.setHandler(handler);
        // Adding before returning is what makes the page visible; destroyItem later removes this
        // same view.
        container.addView(view);
        return view;
    }
}
