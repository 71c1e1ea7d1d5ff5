/*
 * Shows a grid of qubes passed in through the launching intent and hands the one the user taps
 * back to the caller as an activity result. onCreate reads the "qubes", "title" and "qubeTypes"
 * extras and binds the list to a QubeGridAdapter. The item click handler puts the tapped qube
 * under "selected_qube" with RESULT_OK and finishes. The adapter can call back through
 * reloadAdapter to redraw the grid when the list changes.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

public class QubeSelectorActivity extends BaseActivity implements QubeAdapterReloaderListener {
	
	GridView gridView;
	QubeGridAdapter g_adapter;
	List<Qube> qubes;
	TextView listTitle;
	String title;
	String qubeTypes;
	LinearLayout header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_qube_list);

        
        gridView = ((GridView) findViewById(R.id.qubeGridViewSimple));
        listTitle = (TextView)findViewById(R.id.header_title);
        header = (LinearLayout)findViewById(R.id.header);
        
    	// The cast is unchecked, so the "qubes" extra must hold a List of Qube; this list is the
    	// one both the adapter and the click handler read.
    	qubes = (List<Qube>) getIntent().getExtras().get("qubes");
    	title = getIntent().getExtras().getString("title");
    	qubeTypes = getIntent().getExtras().getString("qubeTypes");
    	
        // A missing or empty title hides the whole header rather than showing an empty bar.
        if(title != null && !title.equals("")){
        	listTitle.setText(title);
        }
        else {
        	header.setVisibility(View.GONE);
        }
        
        g_adapter = new QubeGridAdapter(this, R.layout.cell_qube, qubes, this);
    	gridView.setAdapter(g_adapter);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1,
    				int arg2, long arg3) {
    			// arg2 is the clicked position, which indexes the same qubes list the adapter was
    			// built from.
    			Qube qube = qubes.get(arg2);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selected_qube",qube);
                setResult(RESULT_OK,returnIntent);        
                finish();
    		}
    	});
        
	}
	
	@Override
	public void reloadAdapter() {
		g_adapter.notifyDataSetChanged();		
	}
    
    

}
