/*
 * Feeds a sticky-header grid with performers grouped into sections, flattening the list of
 * sections into one run of positions. getCount, getItem and getHeaderId each walk the sections in
 * order and subtract each section's size from the position until it falls inside one. Null
 * sections are skipped for items but still take a header index. getHeaderView turns a header id
 * back into an index into the headers list, and getView binds a recycled row with the performer's
 * photo, name and event count.
 */
package com.lantelio.zup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.models.ZVPerformer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class FavoriteArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Keeps the header's text view on the inflated header, so a recycled header skips
     * findViewById.
     */
    protected class HeaderViewHolder {
        public TextView textView;
    }

    protected class ViewHolder {
        public CircleImageView userPhotoImageView;
        public TextView nameTextView;
        public TextView eventsTextView;
    }

    protected static final String TAG = FavoriteArrayAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private int mHeaderResId;
    private int mItemResId;
    /**
     * The outer index is the section index, and getHeaderView reads mHeaders with that same index,
     * so header i labels section i.
     */
    private ArrayList<ArrayList<ZVPerformer>> mItems;
    private ArrayList<String> mHeaders;
    /**
     * One cache is built per adapter and shared by every getView call.
     */
    WebImageCache imageCache;

    public FavoriteArrayAdapter(Context context, ArrayList<ArrayList<ZVPerformer>> items, ArrayList<String> headers, int headerResId, int itemResId) {
        mItems = items;
        mHeaders = headers;
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mInflater = LayoutInflater.from(context);
        imageCache = new WebImageCache(context);
    }

    /**
     * Reports that not every row is enabled; with no isEnabled override here, each row's answer
     * comes from BaseAdapter.
     */
    public boolean areAllItemsEnabled() { return false; }

    @Override
    public int getCount() {
        // The total is the sum of the non-null section sizes; for example, sections of 3, null and
        // 2 give 5.
        int count = 0;
        for (int i=0; i < mItems.size(); i++) {
            ArrayList<ZVPerformer> section = mItems.get(i);
            if (section == null) continue;
            count += section.size();
        }
        return count;
    }

    @Override
    public long getHeaderId(int position) {
        // sectionIndex goes up once per section, null or not, so it stays equal to the loop index
        // i.
        int sectionIndex = 0;
        int i;
        for (i=0; i < mItems.size(); i++) {
            ArrayList<ZVPerformer> section = mItems.get(i);
            // A null section still holds its header's index.
            if (section == null) { sectionIndex ++; continue; }
            if (position < section.size()) {
                break;
            } else {
                position -= section.size();
            }
            sectionIndex ++;
        }
        // Example: with sections of sizes 3 and 2 and position 4, the first pass leaves position 1
        // and sectionIndex 1, and the second pass breaks because 1 < 2, returning 1001. A position
        // past the last item returns 1000 plus the section count.
        return 1000 + sectionIndex;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.headerTextView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Subtracting the 1000 that getHeaderId adds gives back the section index, so id 1001
        // reads mHeaders.get(1).
        holder.textView.setText(mHeaders.get((int)getHeaderId(position) - 1000));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Does the same walk as getHeaderId, but null sections are skipped without being counted;
        // returns null when the position is past the end.
        for (int i=0; i < mItems.size(); i++) {
            ArrayList<ZVPerformer> section = mItems.get(i);
            if (section == null) continue;
            if (position < section.size()) {
                return section.get(position);
            } else {
                position -= section.size();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the flattened positions, so they shift if sections change size or order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemResId, parent, false);
            holder = new ViewHolder();
            holder.userPhotoImageView = (CircleImageView) convertView.findViewById(R.id.userPhotoImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.eventsTextView = (TextView) convertView.findViewById(R.id.eventsTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ZVPerformer favorite = (ZVPerformer)getItem(position);
        if (favorite != null) {
            // A cached bitmap is shown at once. On a miss, the avatar placeholder replaces
            // whatever a recycled row showed, then setImageUrl loads the picture and the listener
            // sets it only when a bitmap arrives.
            Bitmap image = imageCache.get(favorite.getImageUrl());
            if (image != null) {
                holder.userPhotoImageView.setImageBitmap(image);
            } else {

                final CircleImageView imageView = holder.userPhotoImageView;
                imageView.setImageResource(R.drawable.avatar_profile);
                imageView.setImageUrl(favorite.getImageUrl(), new SmartImageTask.OnCompleteListener() {

                    @Override
                    public void onComplete(Bitmap result) {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        }

                    }

                    @Override
                    public void onComplete() {
                    }

                });
            }

            holder.nameTextView.setText(favorite.getName());

            // A count of zero or less reads No events, one reads 1 event, and for example 4 reads
            // 4 events.
            int events = favorite.getEventsCount();
            if (events > 1) {
                holder.eventsTextView.setText(events + " events");
            } else if (events == 1){
                holder.eventsTextView.setText("1 event");
            } else {
                holder.eventsTextView.setText("No events");
            }

        }


        return convertView;
    }
}
