/*
 * Shows a gallery's images full-screen in a swipeable pager, opening at the position given in the
 * intent. onCreate requests the window feature, hides the action bar and sets the fullscreen flag
 * before super.onCreate and setContentView, because window features must be requested before
 * content is added. The other lifecycle methods forward to StatsHelper, and home closes the
 * screen.
 */
package com.tortedex.beqbe;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.tortedex.beqbe.cell.adapters.GalleryPageAdapter;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.stats.StatsHelper;

public class GalleryActivity extends BaseActivity{
	
	Gallery g;
	ViewPager viewPager;
	GalleryPageAdapter p_adapter;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_pager);
        
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // getInt returns 0 when "position" is absent, so the pager then opens on the first image.
        int position = this.getIntent().getExtras().getInt("position");
        
        g = (Gallery) this.getIntent().getExtras().get("gallery");
        
        // The adapter pages over the gallery's file names, one page per name, so position must
        // fall inside that list.
        p_adapter = new GalleryPageAdapter(GalleryActivity.this, R.layout.gallery_page_cell, g.getFile_names());
        
        viewPager.setAdapter(p_adapter);
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(position,false);
                
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		StatsHelper.onStart(this, "Galeria de imagenes");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		StatsHelper.onStop(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatsHelper.onResume(this);
		
	}

	
	@Override
	protected void onPause() {
		
		StatsHelper.onPause(this);
		super.onPause();
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
		
}
