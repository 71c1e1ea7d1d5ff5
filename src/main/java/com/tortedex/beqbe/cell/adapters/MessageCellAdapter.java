/*
 * Fills message rows with the sender's thumbnail and name, the message body rendered from HTML and
 * clipped to three lines, an optional send date, and a selected state that marks unread messages.
 * Row views are recycled. Every field whose state depends on the message is therefore set in both
 * branches, so a reused row keeps nothing from the message it showed before.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageCellAdapter extends ArrayAdapter<Message> {
	
	private Context context;
	private int layout;
	private List<Message> items;
	
	public MessageCellAdapter(Activity activity, int layout, List<Message> data) {
        super(activity.getBaseContext(), layout, data);
		context = activity.getBaseContext();
		this.items = data;
		this.layout = layout;
    }

    @Override
	public int getCount() {
		return items.size();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layout, null);
		}
		
		Message message = items.get(position);
		if (message != null) {
	    	ImageView image = (ImageView)v.findViewById(R.id.comment_image);
	    	TextView title = (TextView)v.findViewById(R.id.comment_title);
	    	TextView date = (TextView)v.findViewById(R.id.comment_date);
	    	TextView text = (TextView)v.findViewById(R.id.comment_text);
	    	LinearLayout background = (LinearLayout)v.findViewById(R.id.comment_wrapper);
	    	
	    	// Requests the sender's thumbnail at 60 by 60 for this row. The chain expects the
	    	// message to have a sender with a thumbnail.
	    	ImageLoader.loadImage(message.getSender().getThumbnail().getThumbUrl(), image, 60, 60);
	    	
	    	title.setText(message.getSender().getName());
	    	
	    	// The body is limited to three lines, and longer text ends in an ellipsis.
	    	text.setMaxLines(3);
	    	text.setEllipsize(TextUtils.TruncateAt.END);
	    	// The text is parsed as HTML, so its markup is rendered rather than shown as literal
	    	// tags.
	    	text.setText(Html.fromHtml(message.getText()));
	    	
	    	// With no send date, the date view is set to GONE so it takes no space. A reused row
	    	// that had a date is hidden again here.
	    	if (message.getSend_date() != null) {
	    		// The pattern gives a two-digit day, a short month name in the default locale and
	    		// a four-digit year.
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                String dateString = dateFormat.format(message.getSend_date());
                
                date.setText(dateString);
                date.setVisibility(View.VISIBLE);
	    	} else {
	    		date.setVisibility(View.GONE);
	    	}
	    	
	    	// Unread messages set the wrapper to selected. Read ones clear it, so a recycled row
	    	// does not stay highlighted.
	    	if (!message.getRead()) {
	    		background.setSelected(true);
	    	} else {
	    		background.setSelected(false);
	    	}
		}
		
		return v;
	}
}
