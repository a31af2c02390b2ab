/*
 * Binds a list of loaded native ads to a RecyclerView, one inflated native_ad_item row per ad.
 * Each bound row shows the ad's headline and body text in the holder's two TextViews.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.R;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * One page a native ad, showing its headline and text, for the start screen's carousel.
 */
public class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so later additions only reach the screen after the
     * caller notifies the adapter.
     */
    private final List<NativeAd> ads;

    public NativeAdsAdapter(Context context, List<NativeAd> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the row's layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.native_ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        NativeAd ad = ads.get(position);
        holder.title.setText(ad.getAdHeadline());
        holder.body.setText(ad.getAdBodyText());
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    /**
     * Looks up both TextViews once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView body;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.nativeTitle);
            body = (TextView) itemView.findViewById(R.id.nativeBody);
        }
    }
}
