/*
 * Binds Conversation objects to rows that show the conversator's name and avatar, a preview line
 * and a formatted date. Unread and read conversations get different layouts. The preview comes
 * from the conversation's own text if present, or else from its last message with HTML removed.
 * Every field is reset on each bind, so recycled rows never keep another conversation's values.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.MyViewHolder> {

    private final RequestOptions options;
    private final Conversations conversations;

    public ConversationsAdapter(Conversations conversations){
        this.conversations = conversations;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public int getItemViewType(int position) {

        Conversation conv = conversations.get(position);
        // 0 selects conv_item for unread conversations and 1 selects conv_item_readed; the layout
        // changes only when the row is rebound after the flag changes.
        return conv.unread  ? 0 : 1;
    }

    @Override
    public ConversationsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        View itemView;
        switch(viewType){
            // Unknown view types fall through to the unread layout.
            default:
            case 0:
                itemView = LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.conv_item, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.conv_item_readed, parent, false);
                break;
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ConversationsAdapter.MyViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);

        // Preview order: text is shown as is when non-null; otherwise the last entry of messages
        // is parsed as HTML and flattened to plain text; with no text and no messages the preview
        // stays "". Example: text null and messages [m1, m2] gives the plain text of m2.
        String convMsg = "";
        String dateMsg;
        Date date = conversation.date;
        if(conversation.text != null){
            convMsg = conversation.text;
        }
        else if(conversation.messages != null && !conversation.messages.isEmpty()){
            Message lastMessage = conversation.messages.get(conversation.messages.size() - 1);
            convMsg = Html.fromHtml(lastMessage.text).toString();
        }


        if(date != null){
            // A new formatter is built on every bind in the device's default locale: a two-digit
            // day, the short month name, a four-digit year, then 24-hour hours and minutes.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
            dateMsg = df.format(date);
        }
        else{
            // A null date gives an empty string, clearing any date left on a recycled row.
            dateMsg = "";
        }

        holder.alertText.setText(convMsg);
        holder.alertDate.setText(dateMsg);

        // Both a missing conversator and an empty name fall back to "", so the name view is always
        // set.
        if(conversation.conversator != null && !TextUtils.isEmpty(conversation.conversator.name)){
            holder.alertName.setText(conversation.conversator.name);
        }
        else{
            holder.alertName.setText("");
        }
        if(conversation.conversator != null && !TextUtils.isEmpty(conversation.conversator.thumbnail)){
            Glide.with(holder.alertImage.getContext())
                    .load(conversation.conversator.thumbnail)
                    .apply(options)
                    .into(holder.alertImage);
        }
        else{
            // Cancels any in-flight avatar load for this recycled view before showing the default
            // picture.
            Glide.with(holder.alertImage.getContext()).clear(holder.alertImage);
            holder.alertImage.setImageResource(R.drawable.default_picture);
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Reuses the alert row ids, so both conversation layouts must define alertNameTxt,
     * alertContentTxt, alertDateTimeTxt and alertImage.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView alertName;
        final TextView alertText;
        final TextView alertDate;
        final CircleImageView alertImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            alertName = (TextView) itemView.findViewById(R.id.alertNameTxt);
            alertText = (TextView) itemView.findViewById(R.id.alertContentTxt);
            alertDate = (TextView) itemView.findViewById(R.id.alertDateTimeTxt);
            alertImage = (CircleImageView) itemView.findViewById(R.id.alertImage);
        }
    }
}
