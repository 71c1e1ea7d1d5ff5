/*
 * Binds a list of Alert objects to RecyclerView rows, picking one of two row layouts by whether
 * the alert is unread. Each bound row gets click handlers. A tap marks the alert read in memory,
 * starts MyIntentService to mark it read, saves it through AlertsController, and then passes the
 * conversator id or the attached qube id to the OnAlertItemClicked listener. Avatars load through
 * Glide with one shared set of options that shows default_picture while loading and on error.
 */
package com.tortedex.beqbe.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.AlertsController;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.model.Alert;
import com.tortedex.beqbe.model.Alerts;
import com.tortedex.beqbe.services.MyIntentService;

/**
 * Adapter for the alerts RecyclerView
 */
public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.MyViewHolder> {

    /**
     * Built once in the constructor and reused for every avatar load, so each row gets the same
     * cache strategy, placeholder and error image.
     */
    private final RequestOptions options;
    private final Alerts alerts;
    private final OnAlertItemClicked mListener;

    public AlertsAdapter(Alerts alerts, OnAlertItemClicked listener) {
        this.alerts = alerts;
        this.mListener = listener;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks an unread alert and 1 a read one; onCreateViewHolder turns these into the
        // two layouts, so the look changes as soon as the unread flag changes and the row is
        // rebound.
        return alerts.get(position).unread ? 0 : 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView;
        switch(viewType){
            // Any unexpected view type falls through to case 0 and gets the unread layout.
            default:
            case 0:
                itemView = LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.alert_item, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.alert_item_readed, parent, false);
                break;
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Alert alert = alerts.get(position);
        View.OnClickListener listener = null;
        // The button and the data area get a listener only when the alert has a qube or a
        // conversator; otherwise null is set, which also drops any listener left on a recycled
        // row.
        if(alert.attached_qube != null || alert.conversator != null){
            listener = new AlertItemClickListener(alert, position);
        }
        holder.alertBtn.setOnClickListener(listener);
        holder.alertData.setOnClickListener(listener);
        holder.alertText.setText(Html.fromHtml(alert.text));
        holder.alertName.setText(alert.conversator != null ? alert.conversator.name : "");
        holder.alertDate.setText(alert.dateParsed);

        // When the conversator has a thumbnail, the image ends up with the shared listener,
        // because the last setOnClickListener below runs after the one in this branch and listener
        // is non-null by then; otherwise the image listener is cleared.
        if(alert.conversator != null && !TextUtils.isEmpty(alert.conversator.thumbnail)){
            if(listener == null){
                listener = new AlertItemClickListener(alert, position);
            }
            Glide.with(holder.alertImage.getContext())
                    .load(alert.conversator.thumbnail)
                    .apply(options)
                    .into(holder.alertImage);
            holder.alertImage.setOnClickListener(new AlertItemClickListener(alert, position));
        }
        else{
            listener = null;
            // Clearing cancels any pending Glide load still aimed at this recycled view, so an
            // earlier row's avatar cannot arrive after the default picture is set.
            Glide.with(holder.itemView.getContext()).clear(holder.alertImage);
            holder.alertImage.setImageResource(R.drawable.default_picture);
        }
        holder.alertImage.setOnClickListener(listener);

    }

    /**
     * Captures the alert and its position at bind time and decides what to do from the id of the
     * tapped view, so one class serves the button, the data area and the avatar.
     */
    class AlertItemClickListener implements View.OnClickListener {

        private final Alert alert;
        private final int position;

        AlertItemClickListener(Alert alert, int position) {
            this.alert = alert;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.alertBtn:
                case R.id.alertData:
                    // The alert is marked read before the callback. Then, if isCubeNull() is true
                    // and a conversator exists, the user id goes to onAlertAvatarClicked;
                    // otherwise, if isCubeNull() is false, the qube id goes to onAlertDataClicked.
                    updateAlertReadState(alert, v.getContext());
                    if(mListener != null){
                        if(alert.isCubeNull() && alert.conversator != null) {
                            mListener.onAlertAvatarClicked(alert.conversator.id);
                        }
                        else if(!alert.isCubeNull()){
                            mListener.onAlertDataClicked(alert.attached_qube.id);
                        }
                    }
                    break;
                // The avatar only gets this listener when a conversator with a thumbnail was
                // present at bind time, so conversator is set on this path.
                case R.id.alertImage:

                    if(mListener != null){
                        mListener.onAlertAvatarClicked(alert.conversator.id);
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Only an unread alert posts a change notice with the alert as payload, flips its flag and
         * starts the service; the controller update runs on every tap. The notice is posted before
         * the flag flips, but the row is rebound on a later layout pass, so getItemViewType sees
         * the read state.
         */
        private void updateAlertReadState(Alert alert, Context context){
            if(alert.unread){
                AlertsAdapter.this.notifyItemChanged(position, alert);
                alert.unread = false;
                // Marks the alert as read
                MyIntentService.startMarkingAlertAsRead(context, alert.id);
            }
            AlertsController.getInstance(context).updateAlert(alert);
        }
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    /**
     * Caches the six view lookups once per holder; both alert_item and alert_item_readed must
     * contain every id looked up here, because the casts and later calls assume they exist.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView alertName;
        final TextView alertText;
        final TextView alertDate;
        final CircleImageView alertImage;
        final LinearLayout alertData;
        final AppCompatImageButton alertBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            alertName = (TextView) itemView.findViewById(R.id.alertNameTxt);
            alertText = (TextView) itemView.findViewById(R.id.alertContentTxt);
            alertDate = (TextView) itemView.findViewById(R.id.alertDateTimeTxt);
            alertImage = (CircleImageView) itemView.findViewById(R.id.alertImage);
            alertData = (LinearLayout) itemView.findViewById(R.id.alertData);
            alertBtn = (AppCompatImageButton) itemView.findViewById(R.id.alertBtn);
        }
    }

    /**
     * The avatar callback receives a user id and the data callback receives a qube id.
     */
    public interface OnAlertItemClicked{
        void onAlertAvatarClicked(int userId);
        void onAlertDataClicked(int cubeId);
    }
}
