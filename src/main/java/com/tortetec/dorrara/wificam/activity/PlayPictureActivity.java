/*
 * Full-screen viewer that pages left and right through a list of pictures passed in the intent,
 * starting at a given position. Each page's adapter creates a zoomable PhotoView and loads it with
 * Glide, using the remote URL or, failing that, the local path. Tapping any page shows or hides
 * the toolbar. All pages share one visibility flag, which starts out matching the toolbar being
 * hidden at the end of onCreate. The home arrow on the toolbar acts as Back.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.FileInfo;
import com.tortetec.dorrara.wificam.utils.CommonUtil;

import java.util.List;

public class PlayPictureActivity extends BaseAppCompatActivity {

    /**
     * Shared with the adapter, whose getCount reads its size, so it must be set before setAdapter
     * is called.
     */
    private List<FileInfo> mPhotoList;
    private int mPostion = 0;
    @BindView(R.id.picPager)
    ViewPager picPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * A single flag for every page, so a tap on any page flips the same state. It starts false
     * because onCreate hides the toolbar.
     */
    private boolean isShowController = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_picture);
        ButterKnife.bind(this);
        CommonUtil.setTopStatusBarColor(this, R.color.background_blue_2);
        CommonUtil.setTopStatusBarTextColor(this, 1);
        Bundle bundle = getIntent().getExtras();
        // The caller must put a Serializable List of FileInfo under "picList". The cast is
        // unchecked, so a wrong element type only fails when a page reads its item.
        mPhotoList = (List<FileInfo>) bundle.getSerializable("picList");
        mPostion = getIntent().getExtras().getInt("position", 0);
        picPager.setAdapter(new MyPagerAdapter(this));
        // Comes after setAdapter so the pager knows the page count. ViewPager clamps an
        // out-of-range position; for example, 7 with 5 pictures opens page 4.
        picPager.setCurrentItem(mPostion);
        toolbar.setNavigationIcon(R.drawable.qmui_icon_topbar_back);
        // The toolbar must be installed as the action bar before getSupportActionBar is called, or
        // the next lines would get null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the home arrow as Back but still passes the item to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    class MyPagerAdapter extends PagerAdapter {
        private final Context mContext;

        MyPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PhotoView photoView = new PhotoView(PlayPictureActivity.this);
            photoView.setLayoutParams(params);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowController) {
                        toolbar.setVisibility(View.GONE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    isShowController = !isShowController;
                }
            });
            final FileInfo fileInfo = mPhotoList.get(position);
            // TextUtils.isEmpty treats both null and "" as empty. For example, a FileInfo with url
            // "" loads from getFpath, and one with a non-empty url loads from that url.
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(fileInfo.getUrl()) ? fileInfo.getFpath() : fileInfo.getUrl())
                    .apply(RequestOptions.bitmapTransform(new FitCenter()))
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
