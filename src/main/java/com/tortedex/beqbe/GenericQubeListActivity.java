/*
 * Shows a grid of qubes passed in the launching intent, under an optional title header, and opens
 * a tapped qube's detail through QubeController. The activity passes itself to QubeGridAdapter as
 * its QubeAdapterReloaderListener, so the adapter can ask for a redraw through reloadAdapter. The
 * grid and the click handler share the same qubes list.
 */
package com.tortedex.beqbe;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

public class GenericQubeListActivity extends BaseActivity implements QubeAdapterReloaderListener{
	
	TextView listTitle;
	GridView gridView;
	QubeGridAdapter g_adapter;
	LinearLayout header;
	
	List<Qube> qubes;
	
	/**
	 * qubeTypes comes from the intent and is the fallback type for a tapped qube that has none.
	 */
	String title, qubeTypes;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_qube_list);
        
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        gridView = (GridView) findViewById(R.id.qubeGridViewSimple);
        listTitle = (TextView) findViewById(R.id.header_title);
        header = (LinearLayout) findViewById(R.id.header);
        
        // This is an unchecked cast of the "qubes" extra. The adapter and the click handler both
        // read this same list.
        qubes = (List<Qube>) this.getIntent().getExtras().get("qubes");
        title = this.getIntent().getExtras().getString("title");
        qubeTypes = this.getIntent().getExtras().getString("qubeTypes");
        
        // A null or empty title hides the whole header instead of showing an empty one.
        if((title!=null)&&(!title.equals("")))
        	listTitle.setText(title);
        else
        	header.setVisibility(View.GONE);
        
        g_adapter = new QubeGridAdapter(GenericQubeListActivity.this, R.layout.cell_qube, qubes, this);
        
        gridView.setAdapter(g_adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
            	
            	// arg2 is the tapped position, which indexes qubes because the adapter wraps that
            	// list.
            	Qube qube = qubes.get(arg2);
            	
            	String type = qube.getType();
            	
            	// For example, a qube with a null type and qubeTypes "x" opens its detail with
            	// type "x".
            	if(type==null)
            		type = qubeTypes;
            	
            	QubeController.getController().openQubeDetail(qube.getId(), type);
            	
            }
            
        });
        
    }

	
	@Override
	public void reloadAdapter() {
		
		// Redraws the grid from the current contents of qubes when the adapter asks.
		g_adapter.notifyDataSetChanged();
		
	}

}
