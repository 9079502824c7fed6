// Stand-in for the image slider library's view (not served by any registry here): it shows the
// slides in turn, loading URLs with Glide and drawable ids directly.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {
    /**
     * Here the slides always cycle every 3000 ms, and the attributes passed to the constructor are
     * never read. The library's slider instead reads its cycling settings, such as iss_auto_cycle
     * and iss_period, from those XML attributes.
     */
    private static final long PERIOD_MS = 3000;

    private final ImageView image;
    private final List<SlideModel> slides = new ArrayList<>();
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % slides.size());
            postDelayed(this, PERIOD_MS);
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> list) {
        removeCallbacks(next);
        slides.clear();
        slides.addAll(list);
        if (slides.isEmpty()) {
            image.setImageDrawable(null);
            return;
        }
        show(0);
        if (slides.size() > 1) postDelayed(next, PERIOD_MS);
    }

    private void show(int index) {
        current = index;
        SlideModel slide = slides.get(index);
        image.setScaleType(slide.scaleType.scaleType);
        if (slide.imagePath != null) {
            image.setImageResource(slide.imagePath);
        } else {
            Glide.with(this).load(slide.imageUrl).into(image);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
