/*
 * Renders a chat thread, placing the profile's own messages on one side with its avatar and the
 * other party's messages on the opposite side with theirs. getItemViewType compares each sender
 * with the profile id given at construction, and onCreateViewHolder inflates the matching side.
 * onBindViewHolder fills the text, date and avatar, calling getItemViewType again so the avatar
 * always matches the inflated layout.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private final Messages messages;
    private final RequestOptions options;
    /**
     * Compared with each message's sender_id to choose the side and the avatar.
     */
    private final int myProfileId;
    private final String myAvatar;
    private final String otherAvatar;

    public MessageAdapter(Messages msgList, int profileId, String my_avatar, String other_avatar) {
        this.messages = msgList;
        // The placeholder shows while an avatar loads, and the default picture replaces it if
        // loading fails.
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
        this.myProfileId = profileId;
        this.otherAvatar = other_avatar;
        this.myAvatar = my_avatar;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_right, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_left, parent, false);
                break;
        }
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);

        // The text is parsed as HTML, so tags in it show as styling rather than as literal
        // characters.
        holder.messageContent.setText(Html.fromHtml(message.text));
        // Built on each bind with the device locale: two-digit day, abbreviated month name,
        // four-digit year and 24-hour time.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        String msgDate = "";
        // A null date leaves an empty string, which also clears text left behind by a recycled
        // row.
        if (message.date != null) {
            msgDate = df.format(message.date);
        }
        holder.messageDate.setText(msgDate);

        String thumbnail;
        switch (getItemViewType(position)) {
            case 1:
                thumbnail = myAvatar;
                break;
            default:
                thumbnail = otherAvatar;
                break;
        }
        Glide.with(holder.msgAvatar.getContext()).load(thumbnail).apply(options).into(holder.msgAvatar);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);

        // Type 1 means the profile sent the message; any other sender id gives 0.
        return message.sender_id != myProfileId ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView msgAvatar;
        final TextView messageContent;
        final TextView messageDate;

        public MessageViewHolder(View itemView) {
            super(itemView);
            msgAvatar = itemView.findViewById(R.id.msgImage);
            messageContent = itemView.findViewById(R.id.messageTxt);
            messageDate = itemView.findViewById(R.id.messageDateTime);
        }
    }
}
