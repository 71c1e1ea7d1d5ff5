package com.tortedex.beqbe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.views.QubeLoader;

/**
 * Full information of a Qube or profile ("qube" extra): image, name, whole description, creator,
 * tags, views and its links.
 */
public class QubeDetailMoreInfoActivity extends BaseActivity {

	private Qube qube;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qube_detail_more_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		qube = (Qube) getIntent().getExtras().get("qube");
		getSupportActionBar().setTitle(qube.getName());

		ImageView image = (ImageView) findViewById(R.id.qube_image);
		TextView title = (TextView) findViewById(R.id.qube_title);
		TextView description = (TextView) findViewById(R.id.qube_description);
		TextView creator = (TextView) findViewById(R.id.qube_creator);
		TextView tags = (TextView) findViewById(R.id.qube_tags);
		TextView views = (TextView) findViewById(R.id.qube_views);
		LinearLayout scroll = (LinearLayout) findViewById(R.id.scrollContent);

		title.setText(qube.getName());
		description.setText(qube.getDescription());
		if (qube.getThumbnail() != null) ImageLoader.loadImage(qube.getThumbnail().getPreviewUrl(), image);
		if (qube.getCreator() != null) {
			creator.setText(qube.getCreator().getName());
		} else {
			creator.setVisibility(View.GONE);
		}
		if (qube.getTag_list() != null && !qube.getTag_list().isEmpty()) {
			tags.setText(TextUtils.join(", ", qube.getTag_list()));
		} else {
			tags.setVisibility(View.GONE);
		}
		views.setText(String.format(getString(R.string.views), qube.getViews()));
		if (qube.getLinks() != null && !qube.getLinks().isEmpty()) {
			QubeLoader.getLoader().loadLinks(qube.getLinks(), scroll);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Qube Mas Informacion");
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
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
