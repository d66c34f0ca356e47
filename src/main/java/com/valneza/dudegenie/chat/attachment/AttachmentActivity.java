package com.valneza.dudegenie.chat.attachment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valneza.dudegenie.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the "IMAGES" urls full screen, one page each, starting at "FRAGMENT_INDEX" (kept inside
 * the list).
 */
public class AttachmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);

        final String[] images = getIntent().getStringArrayExtra("IMAGES");
        int index = getIntent().getIntExtra("FRAGMENT_INDEX", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.attachment_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(images[position], imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(index, images.length - 1)));
    }
}
